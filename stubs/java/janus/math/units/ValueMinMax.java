// Stand-in for the core library: a value given as a range.
package janus.math.units;

public class ValueMinMax extends AbstractValue
{
	private ValueRange range;

	public ValueMinMax(Value min, Value max) { range = new ValueRange(min, max); }

	public ValueRange getRange() { return range; }
}
