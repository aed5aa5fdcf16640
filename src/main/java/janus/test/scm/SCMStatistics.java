package janus.test.scm;

import java.util.Map;
import java.util.TreeMap;

/**
 * Counts of the SCM check, shared by the SCM threads
 */
public class SCMStatistics
{
	/** "category : outcome" or "datatype/web quantity" -> Integer */
	private Map counts = new TreeMap();

	/** Count one outcome of a category */
	public void statsCoverage(String category, String outcome)
	{ count(category+" : "+outcome); }

	/** Count one group of a datatype and web quantity */
	public void statsDatatypeCategory(String datatypeCode, String webQuantityCode)
	{ count(datatypeCode+"/"+webQuantityCode); }

	private synchronized void count(String key)
	{
		Integer n = (Integer) counts.get(key);
		counts.put(key, new Integer(n == null? 1 : n.intValue()+1));
	}
}
