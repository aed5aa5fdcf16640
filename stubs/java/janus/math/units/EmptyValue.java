// Stand-in for the core library: no value.
package janus.math.units;

public class EmptyValue extends AbstractValue
{
	public boolean isEmpty() { return true; }
	public boolean isRange() { return false; }
	public ValueRange getRange() { return null; }
}
