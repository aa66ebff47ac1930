/*
 * Converts bytes to hex and hex text to bytes by assembling keys from caller-supplied parts and
 * delegating to one shared StringDecoder. Failures are wrapped in LookupException or
 * StringDecodeException, whose messages come from this class's own lazily decrypted DES string
 * table. The static sharedKeys array is read here and by StringDecoder.writeHex, and writeHex may
 * set it. Once it is set, writeHex stops early and decodeWithKey calls p.b.
 */
package com.jetbrains.crypto.strings.codec;

import app.table.KeyTable2;

import com.intellij.ide.a.p;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecryptor
{

	/**
	 * Created last in the initializer, after seed and the string table exist.
	 */
	private static final StringDecoder decoder;
	private static String[] sharedKeys;
	private static final long seed = KeyTable2.link( 5823792084765653085L, -772353186959953753L, null ).advance( 66580459778029L );
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;
	private static final Map threadCache = new HashMap( 13 );

	static {
		try
		{
			// Key bytes come from l2 big-endian, as in StringDecoder's initializer, and are used
			// with a zero IV.
			long l2 = seed ^ 0x2882ba689685L ;
			setSharedKeys( null );
			Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
			SecretKeyFactory skf = SecretKeyFactory.getInstance( "DES" );
			byte[] raw = new byte[8];
			raw[0] = (byte) ( l2 >>> 56 );
			for ( int l = 1; l < 8; ++l )
			{
				raw[l] = (byte) ( l2 << l * 8 >>> 56 );
			}
			cipher.init( Cipher.DECRYPT_MODE, skf.generateSecret( new DESKeySpec( raw ) ),
					new IvParameterSpec( new byte[8] ) );
			String[] strArray = new String[2];
			int x = 0;

			// each chunk of the packed table is preceded by a char holding its length
			String tmp0 = "";
			int lt = tmp0.length();
			// The first chunk length is fixed; later lengths are read from the character after
			// each chunk.
			int size = 56;
			int li = -1;
			while ( lt > 0 )
			{
				++li;
				strArray[x++] = decodeUtf8( cipher.doFinal( tmp0.substring( li, li + size ).getBytes( "ISO-8859-1" ) ) ).intern();
				if ( ( li += size ) >= lt )
				{
					break;
				}
				size = tmp0.charAt( li );
			}
			encodedStrings = strArray;
			decodedStrings = new String[2];
			decoder = new StringDecoder();
		}
		catch ( Throwable throwable )
		{
			throw sneakyThrow( throwable );
		}
	}

	public static byte[] decodeBytes( int keyHigh, int keyMid, byte keyLow, byte[] bytes )
	{
		// Packs keyHigh into the top 32 bits, the low 24 bits of keyMid into bits 8–31 and the
		// keyLow byte into bits 0–7. The seed XORed here is cancelled by the second XOR in
		// decodeWithKey, so the key there equals the packed parts XOR the constant.
		long key = ( (long) keyHigh << 32 | (long) keyMid << 40 >>> 32
				| (long) keyLow << 56 >>> 56 ) ^ seed ^ 0x2e82280c29caL;
		// Splitting into the top 16 bits and the low 48 bits lets decodeWithKey rebuild the same
		// 64-bit value.
		return decodeWithKey( (short) ( key >>> 48 ), bytes, 0, key << 16 >>> 16, bytes.length );
	}

	public static byte[] decodeWithKey( short keyHigh, byte[] bytes, int off, long keyLow, int len )
	{
		long key = ( (long) keyHigh << 48 | keyLow << 16 >>> 16 ) ^ seed;
		// The key array is read before writeHex runs, so p.b only fires on a call after the array
		// was set.
		String[] keys = getSharedKeys();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			// writeHex's return value is ignored. Byte 0x1F writes hexDigits[1] and then
			// hexDigits[15]. An off or len outside the array ends up as a LookupException.
			decoder.writeHex( bytes, off, len, out );
		}
		catch ( Exception ex )
		{
			throw new LookupException( decryptString( 25520, 0x595e065217c74680L ^ key ) + ex.getMessage(), ex );
		}
		byte[] hex = out.toByteArray();
		if ( keys != null )
		{
			p.b( p.t() + 1 );
		}
		return hex;
	}

	public static byte[] decodeString( String encoded, int keyHigh, int keyMid,
			byte keyLow )
	{
		long key = ( (long) keyHigh << 32 | (long) keyMid << 40 >>> 32
				| (long) keyLow << 56 >>> 56 ) ^ seed;
		long hexKey = key ^ 0x31d6b8c87aeeL;
		// Splits hexKey the way decodeHex reassembles its mask, so the mask there is hexKey XOR
		// StringDecoder's seed. The sign of the keyMid byte, which is bit 31 of hexKey, selects
		// decodeHex's branch.
		int hexKeyHigh = (int) ( hexKey >>> 32 );
		int hexKeyMid = (int) ( hexKey << 32 >>> 56 );
		int hexKeyLow = (int) ( hexKey << 40 >>> 40 );
		try
		{
			// A null encoded fails inside the try and is also wrapped in StringDecodeException.
			return decoder.decodeHex( encoded, 0, encoded.length(),
					hexKeyHigh, (byte) hexKeyMid, hexKeyLow );
		}
		catch ( Exception ex )
		{
			throw new StringDecodeException( decryptString( 3167, 0xc415a1b284cc7fbL ^ key ) + ex.getMessage(), ex );
		}
	}

	public static void setSharedKeys( String[] sharedKeys )
	{
		StringDecryptor.sharedKeys = sharedKeys;
	}

	public static String[] getSharedKeys()
	{
		return sharedKeys;
	}

	/**
	 * Same partial UTF-8 decoding as StringDecoder.decodeUtf8: lone bytes below 192 pass through,
	 * and a truncated three-byte sequence is dropped.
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
	private static String decryptString( int index, long mask )
	{
		try
		{
			// Uses a different XOR constant from StringDecoder, over a two-slot table. Each slot
			// is decrypted once with key bytes taken from mask, then cached.
			int paramIndex = index ^ (int) ( mask & 0x7fffL ) ^ 0x5a05;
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
					throw new RuntimeException( "com/jetbrains/a/b/a/a/c/a/d", e ) ;
				}

				byte[] rawKey = new byte[8];
				rawKey[0] = (byte) ( mask >>> 56 );
				for ( int i = 1; i < rawKey.length; ++i )
				{
					rawKey[i] = (byte) ( mask << i * 8 >>> 56 );
				}
				DESKeySpec desKeySpec = new DESKeySpec( rawKey );
				SecretKey key = ( (SecretKeyFactory) cipherParts[1] ).generateSecret( desKeySpec );
				( (Cipher) cipherParts[0] ).init( Cipher.DECRYPT_MODE, key, (IvParameterSpec) cipherParts[2] );
				byte[] rawValue = encodedStrings[paramIndex].getBytes( "ISO-8859-1" );
				decodedStrings[paramIndex] = decodeUtf8( ( (Cipher) cipherParts[0] ).doFinal(
						rawValue ) );
			}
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
