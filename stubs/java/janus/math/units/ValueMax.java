// Stand-in for the core library: an upper bound only.
package janus.math.units;

public class ValueMax extends AbstractValue
{
	private Value max;

	public ValueMax(Value max) { this.max = max; }

	public ValueRange getRange() { return new ValueRange(max, max); }
}
