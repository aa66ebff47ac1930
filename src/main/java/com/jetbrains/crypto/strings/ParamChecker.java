package com.jetbrains.crypto.strings;

public class ParamChecker
{

	/**
	 * Whether the named override is switched on: a system property of that name set to true.
	 */
	public static boolean isAllowed( String name, short keyHigh, short keyMid, int keyLow )
	{
		return Boolean.getBoolean( name );
	}

}
