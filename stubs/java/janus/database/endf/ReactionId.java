// Stand-in for the core library: the datablock of an ENDF reaction, by its MT number.
package janus.database.endf;

import janus.database.DatablockId;

public class ReactionId extends DatablockId
{
	private int mt;

	public ReactionId(int mt)
	{
		super("MT"+mt);
		this.mt = mt;
	}

	public int getMT() { return mt; }
}
