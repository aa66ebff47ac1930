/*
 * Unchecked exception that keeps a message and a separately stored cause returned by getCause;
 * StringDecryptor.decodeString throws it when hex parsing fails.
 */
package com.jetbrains.crypto.strings.codec;

import com.intellij.ide.a.p;

public class StringDecodeException extends IllegalStateException
{

	private Throwable cause;

	private static p[] cache;

	static
	{
		// cache starts null, so no new array is installed at class load.
		if ( getCache() != null )
		{
			setCache( new p[4] );
		}
	}

	StringDecodeException( String s, Throwable throwable )
	{
		super( s );
		cause = throwable;
	}

	@Override
	public Throwable getCause()
	{
		return cause;
	}

	public static void setCache( p[] pArray )
	{
		cache = pArray;
	}

	public static p[] getCache()
	{
		return cache;
	}

}
