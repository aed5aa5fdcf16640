// Stand-in for the core library: the hits of an EXFOR search, read once in order.
package janus.database.exfor;

import janus.database.search.SearchException;
import java.util.Iterator;
import java.util.List;

public class EXFOR_SearchResults
{
	private Iterator it;

	/** results: EXFOR_SearchResult elements */
	public EXFOR_SearchResults(List results) { it = results.iterator(); }

	public boolean hasNext() { return it != null && it.hasNext(); }

	/** The next EXFOR_SearchResult */
	public Object next() { return it.next(); }

	/** Releases the results; no hit is given after */
	public void close() throws SearchException { it = null; }
}
