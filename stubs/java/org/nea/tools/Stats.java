// Stand-in for the core library: statistics that leave NaN entries out.
package org.nea.tools;

public class Stats
{
	/** Mean of the non-NaN entries, NaN when there is none */
	public static double mean(double[] t)
	{
		double sum = 0.;
		int n = 0;
		for (int i = 0; i < t.length; i++)
		{
			if (Double.isNaN(t[i]))
				continue;
			sum += t[i];
			n++;
		}
		return (n > 0)? sum/n : Double.NaN;
	}

	public static int nbValuesLessThan(double[] t, double limit)
	{
		int n = 0;
		for (int i = 0; i < t.length; i++)
			if (t[i] < limit)
				n++;
		return n;
	}

	public static int nbNonNaN(double[] t)
	{
		int n = 0;
		for (int i = 0; i < t.length; i++)
			if (! Double.isNaN(t[i]))
				n++;
		return n;
	}
}
