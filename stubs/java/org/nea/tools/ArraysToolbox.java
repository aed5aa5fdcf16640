// Stand-in for the core library: array helpers.
package org.nea.tools;

public class ArraysToolbox
{
	public static boolean contains(String[] t, String s)
	{
		for (int i = 0; i < t.length; i++)
			if (t[i].equals(s))
				return true;
		return false;
	}

	public static double min(double[] t)
	{
		double r = Double.POSITIVE_INFINITY;
		for (int i = 0; i < t.length; i++)
			r = Math.min(r, t[i]);
		return r;
	}

	public static double max(double[] t)
	{
		double r = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < t.length; i++)
			r = Math.max(r, t[i]);
		return r;
	}
}
