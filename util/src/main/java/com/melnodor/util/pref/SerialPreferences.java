/*
 * Declares five int getters for language, client, product, licence count and feature mask values.
 */
package com.melnodor.util.pref;

public interface SerialPreferences {
  int getLanguageId();
  int getClientId();
  int getProductId();
  int getLicenses();
  int getFeatureMask();
}
