/*
 * Unchecked exception that keeps a message and a separately stored cause returned by getCause;
 * StringDecryptor.decodeWithKey throws it when hex writing fails.
 */
package com.jetbrains.crypto.strings.codec;

public class LookupException extends IllegalStateException
{

	private Throwable cause;

	private static String cacheKey;

	static
	{
		// cacheKey starts null, so this assignment does not run at class load.
		if ( getCacheKey() != null )
		{
			setCacheKey( "" );
		}
	}

	LookupException( String s, Throwable throwable )
	{
		super( s );
		cause = throwable;
	}

	@Override
	public Throwable getCause()
	{
		return cause;
	}

	public static void setCacheKey( String s )
	{
		cacheKey = s;
	}

	public static String getCacheKey()
	{
		return cacheKey;
	}

}
