/*
 * Tests the hex codec. decodeBytes and decodeWithKey turn bytes into lowercase hex, with the same
 * output on a repeated call. decodeString, called with the strict keys, turns hex of either case
 * back into bytes and refuses odd lengths and characters that are not hex digits.
 */
package com.jetbrains.crypto.strings.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class StringDecryptorTest
{

	// Caller keys that select strict decoding: a positive keyHigh and a negative keyMid for decodeHex.
	static final int KEY1 = -2003747829, KEY2 = 4730794;
	static final byte KEY3 = 0;

	private static String hex( byte[] ascii )
	{
		return new String( ascii, StandardCharsets.US_ASCII );
	}

	@Test
	void encodesHexOnEveryCall()
	{
		byte[] bytes = { 0, 127, (byte) 128, (byte) 255 };
		// Each byte gives two lowercase digits: 128 is 80 and 255 is ff, so four bytes give eight
		// characters.
		assertEquals( "007f80ff", hex( StringDecryptor.decodeBytes( 1, 2, (byte) 3, bytes ) ) );
		// The same call again must give the same output, so no earlier call may change it.
		assertEquals( "007f80ff", hex( StringDecryptor.decodeBytes( 1, 2, (byte) 3, bytes ) ) );
		// The expected 7f80 is the hex of bytes 1 and 2 of the array.
		assertEquals( "7f80", hex( StringDecryptor.decodeWithKey( (short) 0, bytes, 1, 0L, 2 ) ) );
		assertEquals( "", hex( StringDecryptor.decodeBytes( 0, 0, (byte) 0, new byte[0] ) ) );
	}

	@Test
	void decodesHexOfEitherCase()
	{
		assertArrayEquals( new byte[] { 0, 127, (byte) 128, (byte) 255 },
				StringDecryptor.decodeString( "007f80FF", KEY1, KEY2, KEY3 ) );
		assertArrayEquals( "Hello".getBytes( StandardCharsets.US_ASCII ),
				StringDecryptor.decodeString( "48656C6c6F", KEY1, KEY2, KEY3 ) );
		assertArrayEquals( new byte[0], StringDecryptor.decodeString( "", KEY1, KEY2, KEY3 ) );
	}

	@Test
	void refusesOddLengthAndNonHex()
	{
		// Three characters can't pair up into whole bytes.
		assertThrows( RuntimeException.class, () -> StringDecryptor.decodeString( "abc", KEY1, KEY2, KEY3 ) );
		// A bad digit in either place of a pair is refused.
		assertThrows( RuntimeException.class, () -> StringDecryptor.decodeString( "4g", KEY1, KEY2, KEY3 ) );
		assertThrows( RuntimeException.class, () -> StringDecryptor.decodeString( "g4", KEY1, KEY2, KEY3 ) );
		// é lies outside ASCII, so it is not a hex digit either.
		assertThrows( RuntimeException.class, () -> StringDecryptor.decodeString( "4\u00e9", KEY1, KEY2, KEY3 ) );
	}

}
