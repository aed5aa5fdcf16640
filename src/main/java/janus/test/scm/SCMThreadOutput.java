package janus.test.scm;

import janus.test.CheckThreadOutput;

/**
 * Output interface of the SCM check
 */
public interface SCMThreadOutput extends CheckThreadOutput
{
	/** The outliers found in one group of data sets */
	public void handleSCMResult(SCMResult result);
}
