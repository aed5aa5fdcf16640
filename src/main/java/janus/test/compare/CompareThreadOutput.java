package janus.test.compare;

import janus.test.CheckThreadOutput;

/**
 * Output interface of the comparisons
 */
public interface CompareThreadOutput extends CheckThreadOutput
{
	/** The results of one compared EXFOR data part */
	public void compareResult(CompareResult result);
}
