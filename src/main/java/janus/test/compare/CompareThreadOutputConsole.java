/*
 * Prints comparison output to standard output and exceptions with their stack traces to standard
 * error, while error and success notices are dropped; each result becomes a single line.
 */
package janus.test.compare;

import java.util.Iterator;
import java.util.Map;

/**
 * Comparison output on the console
 */
public class CompareThreadOutputConsole implements CompareThreadOutput
{
	public void checkerMessage(String message)
	{ System.out.println(message); }

	public void checkerMessage(String type, String detail)
	{ System.out.println(type+" : "+detail); }

	public void checkerException(String message, Throwable t)
	{
		System.err.println(message);
		t.printStackTrace(System.err);
	}

	public void checkerError() {}
	public void checkerSuccess() {}

	public void compareResult(CompareResult result)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Result ").append(result.getExforDataId().toShortString());
		sb.append(" ").append(result.getPlotSubtitle());
		sb.append(" coverage=").append(result.getCoeffCoverage());
		// Labels and values come out in the order they were added, since CompareResult keeps them
		// in a LinkedHashMap; a coverage never set prints as NaN.
		for (Iterator it = result.getComparisonResults().entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			sb.append(" ").append(entry.getKey()).append("=").append(entry.getValue());
		}
		sb.append(" plots:");
		// Only the labels of the other plots are printed.
		for (Iterator it = result.getOtherPlotProducers().keySet().iterator(); it.hasNext();)
			sb.append(" ").append(it.next());
		System.out.println(sb.toString());
	}
}
