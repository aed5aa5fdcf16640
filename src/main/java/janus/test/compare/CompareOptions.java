/*
 * Holds the switches of an EXFOR comparison run on top of the inherited check options: whether to
 * compare with ENDF data and with EXFOR data, whether only to log ENDF availability, and how many
 * threads to use.
 */
package janus.test.compare;

import janus.test.CheckOptions;

/**
 * Options of the EXFOR comparisons
 */
public class CompareOptions extends CheckOptions
{
	private boolean compareWithENDF;
	private boolean compareWithEXFOR;
	/** Only log which ENDF data are available, without comparing */
	private boolean logDataAvailabilityOnly;
	/**
	 * Stays 1 until setNbThreads is called.
	 */
	private int nbThreads = 1;

	public boolean isCompareWithENDF() { return compareWithENDF; }
	public void setCompareWithENDF(boolean compareWithENDF) { this.compareWithENDF = compareWithENDF; }
	public boolean isCompareWithEXFOR() { return compareWithEXFOR; }
	public void setCompareWithEXFOR(boolean compareWithEXFOR) { this.compareWithEXFOR = compareWithEXFOR; }
	public boolean isLogDataAvailabilityOnly() { return logDataAvailabilityOnly; }
	public void setNbThreads(int nbThreads) { this.nbThreads = nbThreads; }
}
