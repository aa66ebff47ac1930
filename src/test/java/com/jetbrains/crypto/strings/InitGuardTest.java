/*
 * Checks that rotateLeft wraps bits round like Integer.rotateLeft, and that the initialised flag
 * reads back as it was last set.
 */
package com.jetbrains.crypto.strings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class InitGuardTest
{

	@Test
	void rotatesAndKeepsTheInitialisedFlag()
	{
		// The top bit of 0x80000001 wraps round to bit 0, leaving binary 11, which is 3.
		assertEquals( 3, InitGuard.rotateLeft( 0x80000001, 1 ) );
		InitGuard.setInitialized( true );
		assertTrue( InitGuard.isInitialized() );
		assertFalse( InitGuard.isUninitialized() );
		InitGuard.setInitialized( false );
		assertTrue( InitGuard.isUninitialized() );
	}

}
