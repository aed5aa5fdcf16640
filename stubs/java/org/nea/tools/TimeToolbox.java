// Stand-in for the core library: time helpers.
package org.nea.tools;

public class TimeToolbox
{
	/** A duration such as "1 min 2.345 s" */
	public static String formatTime(long millis)
	{
		long min = millis / 60000;
		long ms = millis % 60000;
		String s = (ms/1000)+"."+StringToolbox.rightJustisfy((int)(ms%1000), 3, '0')+" s";
		return (min > 0)? min+" min "+s : s;
	}
}
