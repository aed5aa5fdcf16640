/*
 * Prints SCM output on the console for threads that share it. Synchronized methods keep result
 * lines from interleaving and keep the success and error counters exact. Messages print only in
 * verbose mode, while exceptions always go to standard error. Each result prints a summary line
 * then one line per outlier, and close prints the two counters.
 */
package janus.test.scm;

import janus.format.exfor.data.EXFOR_DataId;

import java.util.Arrays;
import java.util.Iterator;

/**
 * SCM output on the console
 */
public class SCMThreadOutputConsole implements SCMThreadOutput
{
	/** Print the messages too, not only the results */
	private boolean verbose;
	private int nbSuccesses;
	private int nbErrors;

	public SCMThreadOutputConsole (boolean verbose)
	{ this.verbose = verbose; }

	public void checkerMessage(String message)
	{
		if (verbose)
			System.out.println(message);
	}

	/**
	 * Goes through the one-argument form, so it too prints only when verbose.
	 */
	public void checkerMessage(String type, String detail)
	{ checkerMessage(type+" : "+detail); }

	public synchronized void checkerException(String message, Throwable t)
	{
		System.err.println(message);
		t.printStackTrace(System.err);
	}

	/**
	 * Only counted here; close prints the totals.
	 */
	public synchronized void checkerError() { nbErrors++; }
	public synchronized void checkerSuccess() { nbSuccesses++; }

	public synchronized void handleSCMResult(SCMResult result)
	{
		System.out.println(result.getDataTypeId().getCode()+"/"+result.getWebQuantityCode().getWebQuantityCode()+
			" "+result.getReaction()+" "+result.getDimensions().toString(true)+": "+
			result.getNbDataSets()+" data sets, "+result.getTotalNbXBins()+" X bins, "+
			result.getOutliers().size()+" outliers");
		for (Iterator it = result.getOutliers().iterator(); it.hasNext();)
		{
			SCMOutlier outlier = (SCMOutlier) it.next();
			StringBuffer sb = new StringBuffer("  outlier X ");
			// Arrays.asList gives the bins a bracketed list text.
			sb.append(Arrays.asList(outlier.getXBinsOrig()));
			sb.append(" Y gap ").append(outlier.getYGap());
			sb.append(" Y outliers ").append(outlier.getYOutliers());
			sb.append(" gap length ").append(outlier.getGapLength());
			sb.append(" weight ").append(outlier.getWeight());
			sb.append(" subentries");
			for (Iterator itIds = outlier.getX4DataIds().iterator(); itIds.hasNext();)
				sb.append(' ').append(((EXFOR_DataId) itIds.next()).getAccSubaccNumberString());
			System.out.println(sb.toString());
		}
	}

	/** Print how many groups succeeded and failed */
	public synchronized void close()
	{ System.out.println(nbSuccesses+" groups checked, "+nbErrors+" failed"); }
}
