// Stand-in for the core library: a closed range of doubles.
package janus.math;

public class DoubleRange
{
	private double min;
	private double max;

	public DoubleRange(double min, double max)
	{
		this.min = min;
		this.max = max;
	}

	public DoubleRange(double value)
	{ this(value, value); }

	public double getMin() { return min; }
	public double getMax() { return max; }

	public boolean isInRange(double d)
	{ return d >= min && d <= max; }

	/** n values equally spaced, exactly min first and max last; a single edge when min equals max */
	public double[] buildLinSpacedValues(int n)
	{
		if (min == max)
			return new double[] { min };
		double[] r = new double[n];
		for (int i = 0; i < n; i++)
			r[i] = min + i*(max-min)/(n-1);
		r[n-1] = max;
		return r;
	}

	public String toString()
	{ return "["+min+", "+max+"]"; }

	/** Builds the smallest range holding every value added, NaN left out */
	public static class Builder
	{
		private double min = Double.NaN;
		private double max = Double.NaN;

		public void addInRange(double d)
		{
			if (Double.isNaN(d))
				return;
			if (Double.isNaN(min) || d < min)
				min = d;
			if (Double.isNaN(max) || d > max)
				max = d;
		}

		public DoubleRange getResult()
		{ return new DoubleRange(min, max); }
	}
}
