// Stand-in for the core library: a variable with its unit.
package janus.data;

import janus.math.units.Unit;

public class VariableDimension
{
	private Variable variable;
	private Unit unit;

	public VariableDimension(Variable variable, Unit unit)
	{
		this.variable = variable;
		this.unit = unit;
	}

	public Variable getVariable() { return variable; }
	public Unit getUnit() { return unit; }

	public boolean equals(Object o)
	{
		return (o instanceof VariableDimension) && variable.equals(((VariableDimension) o).variable)
			&& unit.equals(((VariableDimension) o).unit);
	}

	public int hashCode() { return variable.hashCode()*31 + unit.hashCode(); }

	public String toString() { return variable+" ("+unit+")"; }
}
