// Stand-in for the host program's class com.intellij.ide.stats.CallCounter: a static call count.
package com.intellij.ide.stats;

public class CallCounter
{

	private static int count;

	public static int getCount()
	{
		return count;
	}

	public static void setCount( int c )
	{
		count = c;
	}

}
