package com.jetbrains.crypto.params;

public class RuntimeChecks
{

  /** Nothing switches these: equals compares strictly and hashCode does not count calls. */
  public static boolean isStrict()
  {
    return true;
  }

  public static boolean isCounting()
  {
    return false;
  }
}
