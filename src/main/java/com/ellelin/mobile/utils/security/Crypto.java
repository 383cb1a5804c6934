/*
 * Static MD5 hex helpers; getCRC feeds a string's bytes in twice, md5Hex once, both via
 * String.getBytes and so the platform default charset.
 */
package com.ellelin.mobile.utils.security;

import com.ellelin.mobile.digest.Digest;

public final class Crypto
{
  public static String getCRC(String salt)
  {
    Digest md5 = new com.ellelin.mobile.digest.MD5();
    byte[] bytes = salt.getBytes();
    md5.update(bytes);
    md5.update(bytes);

    return md5.hexDigest();
  }

  @Deprecated
  public static String md5Hex(String str)
  {
    Digest md5 = new com.ellelin.mobile.digest.MD5();
    md5.update(str.getBytes());

    return md5.hexDigest();
  }
}
