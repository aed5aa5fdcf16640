// Stand-in for the core library: the children of a node, each with its producer bits, in order.
package janus.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AbsoluteRefsProducerBitsSet
{
	private List elements = new ArrayList();

	public void add(AbsoluteRefsProducerBits e) { elements.add(e); }

	/** Iterator over AbsoluteRefsProducerBits */
	public Iterator iterator() { return elements.iterator(); }
}
