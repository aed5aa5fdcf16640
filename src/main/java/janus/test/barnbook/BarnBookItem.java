package janus.test.barnbook;

import janus.db.AbsoluteRefsSet;

/**
 * Work for a plotter thread: a material and a reaction, with the refs of that reaction in each library
 */
public class BarnBookItem
{
	private BarnBookItemKey key;
	private AbsoluteRefsSet refsSet;

	public BarnBookItem (BarnBookItemKey key, AbsoluteRefsSet refsSet)
	{
		this.key = key;
		this.refsSet = refsSet;
	}

	public BarnBookItemKey getKey() { return key; }
	public AbsoluteRefsSet getRefsSet() { return refsSet; }
}
