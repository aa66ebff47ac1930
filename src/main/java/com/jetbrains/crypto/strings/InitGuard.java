/*
 * Holds one static boolean flag with a setter, a getter and a negated check, plus a pass-through
 * to Integer.rotateLeft.
 */
package com.jetbrains.crypto.strings;

import app.guard.GuardFailure;

public class InitGuard
{

	private static boolean initialized;

	/**
	 * The flag starts false, so isUninitialized returns true here and setInitialized is skipped;
	 * the flag stays false after class loading.
	 */
	static
	{
		if ( !isUninitialized() )
		{
			setInitialized( true );
		}
	}

	public static int rotateLeft( int i, int j )
	{
		return Integer.rotateLeft( i, j );
	}

	public static void setInitialized( boolean bool )
	{
		initialized = bool;
	}

	public static boolean isInitialized()
	{
		return initialized;
	}

	public static boolean isUninitialized()
	{
		// A GuardFailure caught here is rethrown as the same object through unwrap.
		boolean bool = isInitialized() ; try
		{
			if ( !bool )
			{
				return true;
			}
			return false;
		}
		catch ( GuardFailure throwable )
		{
			throw unwrap( throwable );
		}
		
	}

	private static GuardFailure unwrap( GuardFailure throwable )
	{
		return throwable;
	}

}
