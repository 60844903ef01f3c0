package com.melnodor.util.autoupdate;

/**
 * Base64 for the proxy login kept in product.properties; hands on to java.util.Base64.
 */
public class Base64 {

  /**
   * Standard Base64 alphabet with padding and no line breaks. decode accepts only that form.
   */
  public static String encodeBytes(byte[] source) {
    return java.util.Base64.getEncoder().encodeToString(source);
  }

  public static byte[] decode(String s) {
    return java.util.Base64.getDecoder().decode(s);
  }
}
