// Stand-in for the core library: a single value with its unit.
package janus.math.units;

import java.math.BigDecimal;
import java.math.MathContext;

public class Value extends AbstractValue
{
	private BigDecimal value;
	private Unit unit;

	public Value(BigDecimal value, Unit unit)
	{
		this.value = value;
		this.unit = unit;
	}

	public Unit getUnit() { return unit; }

	/** This value in the homogeneous unit u */
	public BigDecimal bigDecimalValue(Unit u)
	{
		if (! unit.isHomogeneous(u))
			throw new IllegalArgumentException(unit+" is not homogeneous with "+u);
		if (unit.equals(u))
			return value;
		return value.multiply(unit.getBaseCoeff()).divide(u.getBaseCoeff(), MathContext.DECIMAL64);
	}

	public double doubleValue(Unit u)
	{ return bigDecimalValue(u).doubleValue(); }

	public int getSign()
	{ return value.signum(); }

	/** Compares with a homogeneous value, 0 when equal */
	public int compareTo(Value v)
	{ return value.compareTo(v.bigDecimalValue(unit)); }

	public boolean isRange() { return false; }
	public Value getValue() { return this; }
	public ValueRange getRange() { return new ValueRange(this, this); }

	public String toString()
	{ return value.toString()+" "+unit; }
}
