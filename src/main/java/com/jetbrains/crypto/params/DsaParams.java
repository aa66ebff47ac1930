/*
 * Holds DSA-style domain parameters (prime, subgroup order, generator, cofactor, size and private
 * length) and checks them in the constructor, which rejects bad bit lengths with messages that are
 * decrypted on demand. Each message is reached by mixing a call-site id with a 64-bit key built
 * from the three char/int key arguments and the class-wide seed. The static initializer must run
 * first: it DES-decrypts the packed message table with a seed-derived key and sizes the cache of
 * decrypted messages. equals and hashCode compare prime, subgroup order and cofactor, with
 * behaviour switched by RuntimeChecks flags.
 */
package com.jetbrains.crypto.params;

import app.table.KeyTable2;

import com.intellij.ide.stats.CallCounter;
import com.jetbrains.license.core.security.impl.crypto.KeyParams;
import com.jetbrains.crypto.strings.ParamChecker;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DsaParams
  implements KeyParams
{
  private BigInteger subgroupOrder;
  private BigInteger prime;
  private BigInteger generator;
  private BigInteger cofactor;
  private int sizeBits;
  private int privateLength;
  private CurveInfo info;
  
  public DsaParams(char keyHigh, BigInteger prime, char keyMid, BigInteger subgroupOrder, BigInteger cofactor, int sizeBits, int privateLength, BigInteger generator, CurveInfo info, int keyLow)
  {
    // String key for this call, built from the three key parts and the class seed
    long key = ((long)keyHigh << 48 | (long)keyMid << 48 >>> 16 | (long)keyLow << 32 >>> 32) ^ seed;
    // The check key is split into three parts (top 16 bits, next 16 bits, low 32 bits) and handed
    // to ParamChecker below.
    long checkKey = key ^ 0x5A6422AB3338L;
    int checkHigh = (int)(checkKey >>> 48);
    int checkMid = (int)(checkKey << 16 >>> 48);
    int checkLow = (int)(checkKey << 32 >>> 32);
    int bits = 0;
    int bound = 0;
    boolean reload = true;
    // With keyLow negative, privateLength must not exceed the prime's bit length and must then
    // reach sizeBits. Example: a 1024-bit prime and sizeBits 160 accept a privateLength of 160 to
    // 1024. With keyLow not negative, privateLength must be at least the prime's bit length.
    if (privateLength != 0) {
      try
      {
        bits = privateLength;
        bound = prime.bitLength();
        if (keyLow < 0)
        {
          if (bits > bound) {
            throw new IllegalArgumentException(decryptString(27699, 0x5234F89986EA517EL ^ key));
          }
          bound = sizeBits;
        }
        if (keyMid < '\0') {
          reload = false;
        } else if (bits < bound) {
          throw new IllegalArgumentException(decryptString(21721, 0x37D2CD479DBE997L ^ key));
        }
      }
      catch (IllegalArgumentException ex)
      {
        // passThrough returns the same exception, so it is rethrown unchanged.
        throw passThrough(ex);
      }
    }
    if (reload)
    {
      // A zero keyMid returns here before any field is assigned.
      if (keyMid <= '\0') {
        return;
      }
      bits = sizeBits;
      bound = prime.bitLength();
    }
    try
    {
      // A sizeBits larger than the prime's bit length is accepted only if ParamChecker approves
      // the decrypted name together with the three check-key parts.
      if ((bits > bound) && (!ParamChecker.isAllowed(decryptString(31665, 0x5756E7CAB34E46FDL ^ key), (short)checkHigh, (short)checkMid, checkLow))) {
        throw new IllegalArgumentException(decryptString(24126, 0x44DB221FD099E371L ^ key));
      }
    }
    catch (IllegalArgumentException ex)
    {
      throw passThrough(ex);
    }
    this.subgroupOrder = subgroupOrder;
    this.prime = prime;
    this.cofactor = cofactor;
    this.sizeBits = sizeBits;
    this.privateLength = privateLength;
    this.generator = generator;
    this.info = info;
  }
  
  public BigInteger getPrime()
  {
    return this.prime;
  }
  
  public BigInteger getSubgroupOrder()
  {
    return this.subgroupOrder;
  }
  
  public BigInteger getCofactor()
  {
    return this.cofactor;
  }
  
  @Override
  public boolean equals(Object other)
  {
    // In strict mode, equality needs the same type, equal or both-null cofactors, equal primes and
    // equal subgroup orders, checked in that order.
    boolean strict = RuntimeChecks.isStrict();
    if (strict && !(other instanceof DsaParams)) {
      return false;
    }
    DsaParams that = (DsaParams)other;
    BigInteger value = getCofactor();
    boolean result;
    if (strict)
    {
      if (value != null)
      {
        result = getCofactor().equals(that.getCofactor());
        if (!result) {
          return false;
        }
      }
      else if (that.getCofactor() != null)
      {
        return false;
      }
      value = that.getPrime();
    }
    result = value.equals(this.prime);
    if (!strict) {
      return result;
    }
    if (result) {
      result = that.getSubgroupOrder().equals(this.subgroupOrder);
    }
    return result;
  }
  
  @Override
  public int hashCode()
  {
    boolean counting = RuntimeChecks.isCounting();
    // When not counting, a null cofactor adds 0 to the hash.
    int hash = getPrime().hashCode() ^ getSubgroupOrder().hashCode() ^ (!counting && getCofactor() == null ? 0 : getCofactor().hashCode());
    // In counting mode, each hash computation adds one to the shared CallCounter.
    if (counting) {
      CallCounter.setCount(CallCounter.getCount() + 1);
    }
    return hash;
  }
  
  private static int[] values;
  private static IllegalArgumentException passThrough(IllegalArgumentException ex)
  {
    return ex;
  }
  
  public static void setValues(int[] newValues)
  {
    values = newValues;
  }
  
  public static int[] getValues()
  {
    return values;
  }
  
  /**
   * Computed once at class load and XORed into every per-call key and into the table key.
   */
  private static final long seed = KeyTable2.link(2217300605445921005L, 903551952582682340L, null).advance(136520207416679L);
  private static final String[] encryptedTable;
  private static final String[] decryptedCache;
  /**
   * Maps a thread id to that thread's cipher, key factory and IV, so Cipher instances are not
   * shared between threads.
   */
  private static final Map cipherCache = new HashMap(13);
  
  private static String decodeUtf8(byte[] bytes)
  {
    int k = 0;
    int m;
    // Sized to the byte count, an upper bound since every decoded char takes at least one byte; k
    // counts the chars actually written.
    char[] chars = new char[bytes.length];
    int length = chars.length;
    for (int j = 0; j < length; j++)
    {
      m = 0xFF & bytes[j];
      // Bytes below 192 become chars directly. Two-byte example: 0xC3 0xA9 gives (0x03 << 6) |
      // 0x29 = 0xE9. A three-byte lead near the end with too few bytes left is dropped.
      if (m < 192) {
        chars[k++] = (char)m;
      } else if (m < 224) {
        chars[k++] = (char)((m & 0x1F) << 6 | bytes[++j] & 0x3F);
      } else if (j < length - 2) {
        chars[k++] = (char)((m & 0xF) << 12 | (bytes[++j] & 0x3F) << 6 | bytes[++j] & 0x3F);
      }
    }
    return new String(chars, 0, k);
  }
  
  // Splits the two packed blobs into length-prefixed chunks and decrypts each one
  private static String[] initEncryptedStringTable(Cipher cipher) throws Exception
  {
    int i = 0;
    String[] table = new String[4];
    String data = "";
    int length = "".length();
    // The first chunk's length comes from this char constant; each later length is read from the
    // char right after the previous chunk, and n++ steps past it.
    char chunk = 'P';
    int n = -1;
    while (length > 0)
    {
      n++;
      table[(i++)] = decodeUtf8(cipher.doFinal(data.substring(n, n + chunk).getBytes("ISO-8859-1"))).intern();
      if ((n += chunk) >= length) {
        break;
      }
      chunk = data.charAt(n);
    }
    data = "";
    length = "".length();
    chunk = 'X';
    n = -1;
    while (length > 0)
    {
      n++;
      table[(i++)] = decodeUtf8(cipher.doFinal(data.substring(n, n + chunk).getBytes("ISO-8859-1"))).intern();
      if ((n += chunk) >= length) {
        break;
      }
      chunk = data.charAt(n);
    }
    return table;
  }
  
  // Decrypts a table entry once and caches it; cipher objects are kept per thread
  private static String decryptString(int id, long key)
  {
    try
    {
      // The id and the low 15 bits of the key together pick the table slot, so a call must pass
      // the matching id/key pair.
      int index = id ^ (int)(key & 0x7FFF) ^ 0x68EF;
      if (decryptedCache[index] == null)
      {
        Object[] ciphers;
        try
        {
          Long threadId = Thread.currentThread().getId();
          ciphers = (Object[])cipherCache.get(threadId);
          if (ciphers == null)
          {
            ciphers = new Object[3];
            ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            ciphers[1] = SecretKeyFactory.getInstance("DES");
            ciphers[2] = new IvParameterSpec(new byte[8]);
            cipherCache.put(threadId, ciphers);
          }
        }
        catch (Exception ex)
        {
          throw new RuntimeException("", ex);
        }
        byte[] keyBytes = new byte[8];
        // The 64-bit key is written big-endian into the 8 DES key bytes.
        keyBytes[0] = (byte)(key >>> 56);
        for (int k = 1; k < 8; k++) {
          keyBytes[k] = (byte)(key << k * 8 >>> 56);
        }
        DESKeySpec keySpec = new DESKeySpec(keyBytes);
        SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(keySpec);
        
        ((Cipher)ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)ciphers[2]);
        
        byte[] data = encryptedTable[index].getBytes("ISO-8859-1");
        decryptedCache[index] = decodeUtf8(((Cipher)ciphers[0]).doFinal(data));
      }
      return decryptedCache[index];
    }
    catch (Throwable thrown)
    {
      // Any failure, checked or not, is rethrown as is, without wrapping.
      throw sneakyThrow(thrown);
    }
  }
  
  /**
   * Generic erasure lets a checked Throwable escape undeclared. The RuntimeException return type
   * lets callers write throw so the compiler sees the path end.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
  
  static
  {
    try
    {
      // The table key differs from the per-call keys but also derives from the seed.
      long keySeed = seed ^ 0xF680AFB9CEAL;
      setValues(null);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)(keySeed >>> 56);
      for (int n = 1; n < 8; n++) {
        keyBytes[n] = (byte)(keySeed << n * 8 >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      encryptedTable = initEncryptedStringTable(cipher);
      // One cache slot per table entry, filled lazily by decryptString.
      decryptedCache = new String[encryptedTable.length];
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }
}
