/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 uppercase hex characters.
 */
package io.almezo.common.util;

import java.security.MessageDigest;

public class Md5 {


  public static String getMD5(String s) {
    try {
      // Create MD5 Hash
      MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
      // getBytes uses the platform default charset, so non-ASCII text hashes according to that
      // charset.
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();
      return bytesToHex(messageDigest);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached only when hashing throws; callers then get an empty string.
    return "";
  }

  /***
   * 字节数组转换为16进制
   */
  public static String bytesToHex(byte[] bytes) {
    StringBuffer md5str = new StringBuffer();

    //把数组每一字节换成16进制连成md5字符串
    int digital;
    for (int i = 0; i < bytes.length; i++) {
      digital = bytes[i];
      // Bytes are signed, so adding 256 maps -1 to 255, which prints as ff.
      if (digital < 0) {
        digital += 256;
      }
      // Single-digit values get a leading zero, so 10 becomes 0a and each byte yields two
      // characters.
      if (digital < 16) {
        md5str.append("0");
      }
      md5str.append(Integer.toHexString(digital));
    }
    return md5str.toString().toUpperCase();
  }




}
