// Stand-in for the core library: a lower bound only.
package janus.math.units;

public class ValueMin extends AbstractValue
{
	private Value min;

	public ValueMin(Value min) { this.min = min; }

	public ValueRange getRange() { return new ValueRange(min, min); }
}
