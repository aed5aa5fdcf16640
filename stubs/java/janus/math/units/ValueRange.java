// Stand-in for the core library: a closed range of homogeneous values, empty when it has no bounds.
package janus.math.units;

public class ValueRange
{
	private Value min;
	private Value max;

	/** Both bounds null makes an empty range */
	public ValueRange(Value min, Value max)
	{
		this.min = min;
		this.max = max;
	}

	public Value getMin() { return min; }
	public Value getMax() { return max; }

	public boolean isEmpty() { return min == null; }

	public boolean isPoint()
	{ return ! isEmpty() && min.compareTo(max) == 0; }

	public Value getPointValue() { return min; }

	public boolean isInRange(Value v)
	{ return ! isEmpty() && min.compareTo(v) <= 0 && max.compareTo(v) >= 0; }

	/** The common part, an empty range when there is none */
	public ValueRange intersection(ValueRange r)
	{
		if (isEmpty() || r.isEmpty())
			return new ValueRange(null, null);
		Value lo = (min.compareTo(r.min) >= 0)? min : r.min;
		Value hi = (max.compareTo(r.max) <= 0)? max : r.max;
		if (lo.compareTo(hi) > 0)
			return new ValueRange(null, null);
		return new ValueRange(lo, hi);
	}

	public String toString()
	{ return isEmpty()? "[]" : "["+min+", "+max+"]"; }
}
