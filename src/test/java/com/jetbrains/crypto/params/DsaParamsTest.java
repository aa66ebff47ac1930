/*
 * Tests the parameter sets over prime 23, order 11 and generator 4. Equality and hash code depend
 * on prime, order and cofactor, including a null cofactor, but not on privateLength. The
 * constructor refuses sizes that its checks against the prime's bit length and sizeBits reject.
 */
package com.jetbrains.crypto.params;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class DsaParamsTest
{
  /**
   * 23 is 10111 in binary, five bits, so sizeBits 5 fits and 6 does not; cofactor 2 times 11 gives
   * 22, one less than 23.
   */
  static final BigInteger P = BigInteger.valueOf(23), Q = BigInteger.valueOf(11), G = BigInteger.valueOf(4);

  // keyMid 1 sets the fields; keyLow -1 checks privateLength against the prime and sizeBits.
  static DsaParams params(BigInteger prime, BigInteger order, BigInteger cofactor, int sizeBits, int privateLength)
  {
    return new DsaParams('\0', prime, '\1', order, cofactor, sizeBits, privateLength, G, null, -1);
  }

  @Test
  void equalParametersAreEqualAndHashAlike()
  {
    DsaParams a = params(P, Q, BigInteger.TWO, 5, 5);
    // Only privateLength differs, 5 against 0, so neither equals nor hashCode may count it.
    DsaParams b = params(P, Q, BigInteger.TWO, 5, 0);
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    // Null cofactors on both sides must still compare equal and hash alike.
    assertEquals(params(P, Q, null, 5, 0), params(P, Q, null, 5, 0));
    assertEquals(params(P, Q, null, 5, 0).hashCode(), params(P, Q, null, 5, 0).hashCode());
  }

  @Test
  void differentPrimeOrderOrCofactorIsUnequal()
  {
    DsaParams a = params(P, Q, BigInteger.TWO, 5, 0);
    assertNotEquals(a, params(BigInteger.valueOf(29), Q, BigInteger.TWO, 5, 0));
    assertNotEquals(a, params(P, BigInteger.valueOf(7), BigInteger.TWO, 5, 0));
    assertNotEquals(a, params(P, Q, BigInteger.ONE, 5, 0));
    // A null cofactor against 2 is tested both ways round, so equals must be symmetric.
    assertNotEquals(a, params(P, Q, null, 5, 0));
    assertNotEquals(params(P, Q, null, 5, 0), a);
    assertNotEquals(a, "p=23");
  }

  @Test
  void refusesSizesItsChecksRefuse()
  {
    // sizeBits over the prime's bit length
    assertThrows(RuntimeException.class, () -> params(P, Q, BigInteger.TWO, 6, 0));
    // privateLength over the prime's bit length, and under sizeBits
    assertThrows(RuntimeException.class, () -> params(P, Q, BigInteger.TWO, 5, 6));
    assertThrows(RuntimeException.class, () -> params(P, Q, BigInteger.TWO, 5, 3));
  }
}
