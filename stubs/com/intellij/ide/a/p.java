// Stand-in for the host program's class com.intellij.ide.a.p: a shared int that t() reads and
// b(int) stores. It starts non-zero; StringDecoder.writeHex takes zero as the signal to set the
// shared keys.
package com.intellij.ide.a;

public class p
{

	private static int value = 1;

	public static int t()
	{
		return value;
	}

	public static void b( int v )
	{
		value = v;
	}

}
