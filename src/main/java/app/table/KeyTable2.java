package app.table;

import java.util.Objects;

/**
 * Derives the per-class keys: a table is linked from two longs and an owner, and each advance
 * mixes a step into its state, so the same arguments always give the same key.
 */
public final class KeyTable2
{

	private final long state;

	private KeyTable2( long state )
	{
		this.state = state;
	}

	public static KeyTable2 link( long first, long second, Object owner )
	{
		return new KeyTable2( mix( first ) ^ Long.rotateLeft( mix( second ), 31 ) ^ Objects.hashCode( owner ) );
	}

	public long advance( long step )
	{
		return mix( state + step );
	}

	// SplitMix64 finaliser: spreads every input bit over the whole result.
	private static long mix( long z )
	{
		z = ( z ^ ( z >>> 30 ) ) * 0xbf58476d1ce4e5b9L;
		z = ( z ^ ( z >>> 27 ) ) * 0x94d049bb133111ebL;
		return z ^ ( z >>> 31 );
	}

}
