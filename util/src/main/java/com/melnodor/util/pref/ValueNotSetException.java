/*
 * Checked exception that IPreferences.check throws when a key is absent; it keeps that key for
 * getKey.
 */
package com.melnodor.util.pref;

public class ValueNotSetException extends Exception {
  String key;

  public ValueNotSetException(String key) {
    super("The preference '"+key+"' has been not set!");
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
