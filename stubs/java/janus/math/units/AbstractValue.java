// Stand-in for the core library: a measured value, a single value, a bound, a range or nothing.
package janus.math.units;

public abstract class AbstractValue
{
	public boolean isEmpty() { return false; }

	/** True for bounds and ranges */
	public boolean isRange() { return true; }

	/** The single value, null for the other kinds */
	public Value getValue() { return null; }

	/** Its lowest and highest values, null when empty */
	public abstract ValueRange getRange();
}
