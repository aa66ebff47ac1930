/*
 * Writes bytes as hex digits and parses hex text back into bytes, and decrypts its own error
 * messages with DES. Construction fills a 128-entry lookup table from hexDigits; writeHex emits
 * two table bytes per source byte, and decodeHex reads character pairs back through decodeTable.
 * The static initializer derives seed, decrypts the packed message table into encodedStrings, and
 * decryptString lazily decrypts one slot per call and caches it. writeHex reads and may replace
 * StringDecryptor's shared key array, which changes its own later results.
 */
package com.jetbrains.crypto.strings.codec;

import app.table.KeyTable2;

import com.intellij.ide.a.p;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecoder implements StringCodec
{

	/**
	 * Indexed by a nibble value 0–15, so the high and low halves of a byte each select one entry.
	 */
	protected final byte[] hexDigits = new byte[] {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102};
	protected final byte[] decodeTable = new byte[128];

	private static String[] sharedKeys = null;

	/**
	 * Fills every slot with -1 first, so any code not set by the second loop decodes as invalid;
	 * reversing the loops would let the fill erase the mapping. For example, hexDigits[10] is 97,
	 * so decodeTable[97] becomes 10.
	 */
	protected void initDecodeTable()
	{
		int i ;
		i = 0 ; try
		{
			while (i < decodeTable.length)
			{
				decodeTable[i] = -1;
				i++;
			}
			i = 0;
			while (i < hexDigits.length)
			{
				decodeTable[hexDigits[i]] = (byte) i;
				i++;
			}
			// Codes 65–70 take the same values 10–15 as codes 97–102, so both forms parse.
			decodeTable[65] = decodeTable[97];
			decodeTable[66] = decodeTable[98];
			decodeTable[67] = decodeTable[99];
			decodeTable[68] = decodeTable[100];
			decodeTable[69] = decodeTable[101];
			decodeTable[70] = decodeTable[102];
		}
		catch ( NullPointerException throwable )
		{
			throw sneakyThrow( unwrap( throwable ) );
		}
		
	}

	public StringDecoder()
	{
		super();
		// The table must be filled before decodeHex can use it.
		initDecodeTable();
	}

	/**
	 * Normally returns len * 2, for example 6 for len 3. If StringDecryptor has a non-null key
	 * array, the loop stops at the first byte without writing and returns that byte's unsigned
	 * value. With len 0 it returns 0.
	 */
	public int writeHex( byte[] src, int off, int len, OutputStream os )
			throws IOException
	{
		String[] decryptorKeys = StringDecryptor.getSharedKeys() ; int i = off ;
		int result = len * 2;
		for ( ; i < off + len; ++i )
		{
			// Masking with 255 keeps n in 0–255, so byte -1 becomes 255 and selects entries 15 and
			// 15.
			int n = src[i] & 255;
			if ( decryptorKeys != null )
			{
				result = n;
				break;
			}
			os.write( hexDigits[n >>> 4] );
			os.write( hexDigits[n & 15] );
		}
		// When p.t() returns 0, a fresh array is installed in StringDecryptor, so later calls take
		// the early-break path.
		if ( p.t() == 0 )
		{
			StringDecryptor.setSharedKeys( new String[5] );
		}
		return result;
	}

	byte[] decodeHex( String text, int off, int len, int keyHigh, byte keyMid, int keyLow )
			throws IOException
	{
		// Packs keyHigh into the top 32 bits, the keyMid byte into bits 24–31 and the low 24 bits
		// of keyLow, then XORs with seed; every message key derives from this mask.
		long mask = ( (long) keyHigh << 32 | (long) keyMid << 56 >>> 32 | (long) keyLow << 40 >>> 40 ) ^ seed;
		if ( null == text )
		{
			throw new NullPointerException( decryptString( 7522, 0x6a5b11d608aa37f0L ^ mask ) );
		}
		// A negative len is only rejected when keyHigh is positive.
		if ( off < 0 || ( keyHigh > 0 && len < 0 ) )
		{
			throw new IndexOutOfBoundsException( decryptString( 14781, 0x1980239faaca132cL ^ mask ) );
		}
		int on;
		int max = text.length() - len;
		if ( keyMid > 0 )
		{
			on = off;
		}
		else
		{
			if ( off > max )
			{
				throw new IndexOutOfBoundsException( decryptString( 14781, 0x1980239faaca132cL ^ mask ) );
			}
			on = 0;
			max = len & 1;
		}
		// For a positive keyHigh the output length becomes len / 2. With a negative keyMid and len
		// 8, on and max are both 0, the check passes, and decoded gets 4 bytes. An odd len makes
		// max 1 and throws here.
		if ( keyHigh > 0 )
		{
			if ( on != max )
			{
				throw new IOException( decryptString( 27827, 0x49a953c8982c4620L ^ mask ) );
			}
			on = len;
			max = 1;
		}
		byte[] decoded = new byte[on >>> max];
		for ( int i = off, k = 0; k < decoded.length; )
		{
			// Each output byte consumes two characters. A character code above 127 indexes past
			// the table and throws ArrayIndexOutOfBoundsException.
			byte hi = decodeTable[text.charAt( i++ )];
			if ( keyMid > 0 )
			{
				return decodeTable;
			}
			// A -1 from either lookup makes bs negative, for example -1 << 4 | 3 or 10 << 4 | -1.
			// Valid input such as the pair decoding to 10 and 3 gives 163, stored as byte -93.
			int bs = hi << 4 | decodeTable[text.charAt( i++ )];
			// bytes are only validated and stored for a negative keyMid
			if ( keyMid < 0 )
			{
				if ( bs < 0 )
				{
					throw new IOException( decryptString( 11638, 0x50d519d5e37607e6L ^ mask ) );
				}
				decoded[k++] = (byte) bs;
			}
		}
		return decoded;
	}

	public static void setSharedKeys( String[] sharedKeys )
	{
		StringDecoder.sharedKeys = sharedKeys;
	}

	public static String[] getSharedKeys()
	{
		return sharedKeys;
	}

	private static Exception unwrap( Exception throwable )
	{
		return throwable;
	}

	/**
	 * Decodes one-, two- and three-byte UTF-8 forms. Bytes below 192 map straight to a char,
	 * 192–223 start a two-byte sequence, and 224 and above start a three-byte one. For example
	 * 0xC3 0xA9 gives (3 << 6) | 41 = 233. The result never exceeds the input length.
	 */
	private static String decodeUtf8( byte[] bArray )
	{
		char[] result = new char[bArray.length] ;
		int i, s ;
		for ( i = 0, s = 0; i < result.length; ++i )
		{
			char c ;
			int x = bArray[i] & 255;
			if ( x < 192 )
			{
				result[s++] = (char) x;
			}
			else
			{
				if ( x < 224 )
				{
					c = (char) ( ( x & 31 ) << 6 | bArray[++i] & 63 );
					result[s++] = c;
				}
				else
				{
					// A three-byte lead with fewer than two bytes after it is dropped.
					if ( i < result.length - 2 )
					{
						c = (char) ( ( x & 15 ) << 12 | ( bArray[++i] & 63 ) << 6 | bArray[++i] & 63 );
						result[s++] = c;
					}
				}
			}
		}
		return new String( result, 0, s );
	}

	/**
	 * encodedStrings holds ciphertext per slot, and decodedStrings caches the plaintext of the
	 * same slot once decrypted.
	 */
	private static final String[] encodedStrings ;
	private static final String[] decodedStrings ;

	private static final long seed = KeyTable2.link( 8332390345765271139L, 5224661959388690658L, null ).advance( 260294481167731L );
	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV, so each thread
	 * reuses its own cipher objects.
	 */
	private static final Map threadCache = new HashMap( 13 );

	static
	{
		try
		{
			setSharedKeys( null );
			long l2 = seed ^ 0x19c8a5da05daL ;
			Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
			SecretKeyFactory skf = SecretKeyFactory.getInstance( "DES" );
			byte[] raw = new byte[8];
			// Splits l2 big-endian into eight key bytes: 0x0102030405060708 yields bytes 01
			// through 08.
			raw[0] = (byte) ( l2 >>> 56 );
			for ( int l = 1; l < 8; ++l )
			{
				raw[l] = (byte) ( l2 << l * 8 >>> 56 );
			}
			cipher.init( Cipher.DECRYPT_MODE, skf.generateSecret( new DESKeySpec( raw ) ), new IvParameterSpec( new byte[8] ) );
			String[] initVals = new String[4];
			int x = 0;

			// each chunk of the packed table is preceded by a char holding its length
			String tmp = "";
			int lt = tmp.length();
			// The first chunk length is fixed. After each chunk, li lands on the length character
			// of the next one, and the following ++li skips it. Trace: reads [0,64), then size =
			// charAt(64), then reads [65, 65 + size).
			int size = 64;
			int li = -1;
			while ( lt > 0 )
			{
				++li;
				// ISO-8859-1 turns each char 0–255 back into one ciphertext byte.
				initVals[x++] = decodeUtf8( cipher.doFinal( tmp.substring( li, li + size ).getBytes( "ISO-8859-1" ) ) ).intern();
				if ( ( li += size ) >= lt )
				{
					break;
				}
				size = tmp.charAt( li );
			}

			String tmp2 = "";
			lt = tmp2.length();
			size = 96;
			li = -1;
			while ( lt > 0 )
			{
				++li;
				initVals[x++] = decodeUtf8( cipher.doFinal( tmp2.substring( li, li + size ).getBytes( "ISO-8859-1" ) ) ).intern();
				if ( ( li += size ) >= lt )
				{
					break;
				}
				size = tmp2.charAt( li );
			}

			encodedStrings = initVals;
			decodedStrings = new String[4];
		}
		catch ( Throwable throwable )
		{
			// Any failure is rethrown unchanged, which fails class initialization.
			throw sneakyThrow( throwable );
		}
	}

	private static String decryptString( int index, long mask )
	{
		try
		{
			// The slot comes from index XOR the low 15 bits of mask XOR a constant. The same mask
			// also supplies the DES key bytes, so an index and mask pair selects a slot and
			// decrypts it.
			int paramIndex = index ^ (int) ( mask & 0x7fffL ) ^ 0x475a;
			if ( decodedStrings[paramIndex] == null )
			{
				Object[] cipherParts;
				try {
					Long threadId = Thread.currentThread().getId();
					cipherParts = (Object[]) threadCache.get( threadId );
					if ( cipherParts == null )
					{
						cipherParts = new Object[3];
						cipherParts[0] = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
						cipherParts[1] = SecretKeyFactory.getInstance( "DES" );
						cipherParts[2] = new IvParameterSpec( new byte[8] );
						threadCache.put( threadId, cipherParts );
					}
				} catch ( final Exception e ) {
					// Failure to create the cipher objects is wrapped in an unchecked exception.
					throw new RuntimeException( "com/jetbrains/a/b/a/a/c/a/c", e ) ;
				}

				byte[] rawKey = new byte[8];
				rawKey[0] = (byte) ( mask >>> 56 );
				for ( int i = 1 ; i < rawKey.length; ++i )
				{
					rawKey[i] = (byte) ( mask << i * 8 >>> 56 ) ;
				}
				DESKeySpec desKeySpec = new DESKeySpec( rawKey );
				SecretKey key = ( (SecretKeyFactory) cipherParts[1] ).generateSecret( desKeySpec );
				( (Cipher) cipherParts[0] ).init( Cipher.DECRYPT_MODE, key, (IvParameterSpec) cipherParts[2] );
				byte[] rawValue = encodedStrings[paramIndex].getBytes( "ISO-8859-1" );
				decodedStrings[paramIndex] = decodeUtf8( ( (Cipher) cipherParts[0] ).doFinal( rawValue ) );
			}
			// Later calls for the same slot return the cached string without decrypting.
			return decodedStrings[paramIndex];
		}
		catch ( Throwable throwable )
		{
			throw sneakyThrow( throwable );
		}
	}

	// Rethrows any throwable, checked or not, without wrapping it.
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable throwable ) throws T
	{
		throw (T) throwable;
	}
}
