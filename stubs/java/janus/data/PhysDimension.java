// Stand-in for the core library: a named physical quantity with its unit.
package janus.data;

import janus.math.units.Unit;

public class PhysDimension
{
	private String name;
	private Unit unit;

	public PhysDimension(String name, Unit unit)
	{
		this.name = name;
		this.unit = unit;
	}

	public String getName() { return name; }
	public Unit getUnit() { return unit; }
}
