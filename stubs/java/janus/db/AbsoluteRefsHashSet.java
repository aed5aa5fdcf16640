// Stand-in for the core library: a hashed set of node references (kept in insertion order).
package janus.db;

import java.util.LinkedHashSet;

public class AbsoluteRefsHashSet extends AbsoluteRefsSet
{
	public AbsoluteRefsHashSet() { super(new LinkedHashSet()); }
}
