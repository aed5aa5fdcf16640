/*
 * Describes the shape of some data, its X variables with their units and its Y unit, so EXFOR
 * points and ENDF functions can be set side by side. The two factory methods build it from either
 * source. isCompatible matches the X variables in any order with homogeneous units, then the Y
 * unit, and writes the first reason for a mismatch. equals and hashCode look at the X dimensions
 * array alone, in order, so objects differing only in Y unit are equal.
 */
package janus.test.compare;

import janus.data.DataFunction;
import janus.data.VariableDimension;
import janus.math.units.Unit;
import janus.test.compare.exfor.CompareEXFORPoints;

import java.util.Arrays;

/**
 * The X variables with their units and the Y unit of some data.
 * Equal when the X variables and their units are.
 */
public class DataDimensions
{
	private VariableDimension[] xVariablesDimensions;
	private Unit yUnit;

	public DataDimensions (VariableDimension[] xVariablesDimensions, Unit yUnit)
	{
		this.xVariablesDimensions = xVariablesDimensions;
		this.yUnit = yUnit;
	}

	public static DataDimensions getFromEXFOR(CompareEXFORPoints points)
	{ return new DataDimensions(points.getXVariablesDimensions(), points.getYPhysDimension().getUnit()); }

	public static DataDimensions getFromENDF(DataFunction dataFunction)
	{
		return new DataDimensions(dataFunction.getFunction().getXVariablesDimensions(),
								  dataFunction.getFunction().getYUnit());
	}

	public VariableDimension[] getXVariablesDimensions() { return xVariablesDimensions; }
	public Unit getYUnit() { return yUnit; }

	/**
	 * Compatible when both have the same X variables in homogeneous units and homogeneous Y units;
	 * otherwise the reason is written in sbReason
	 */
	public boolean isCompatible (DataDimensions other, StringBuffer sbReason,
								 String thisLabel, String otherLabel)
	{
		// The counts must agree first; then each X variable of this must find some X variable of
		// other with the same variable and a homogeneous unit, e.g. [E in eV, θ in deg] and [θ in
		// rad, E in MeV] pass.
		boolean compatible = xVariablesDimensions.length == other.xVariablesDimensions.length;
		for (int i = 0; compatible && i < xVariablesDimensions.length; i++)
		{
			// Reset for each variable of this, so the outer loop stops at the first one left
			// without a match.
			compatible = false;
			for (int j = 0; j < other.xVariablesDimensions.length; j++)
				if (xVariablesDimensions[i].getVariable().equals(other.xVariablesDimensions[j].getVariable()) &&
					xVariablesDimensions[i].getUnit().isHomogeneous(other.xVariablesDimensions[j].getUnit()))
					compatible = true;
		}
		if (! compatible)
		{
			sbReason.append(thisLabel).append(" X ").append(toString(true)).append(" and ")
					.append(otherLabel).append(" X ").append(other.toString(true)).append(" differ");
			return false;
		}
		// Y is checked only after X matched, so sbReason gets a single reason.
		if (! yUnit.isHomogeneous(other.yUnit))
		{
			sbReason.append(thisLabel).append(" Y unit [").append(yUnit).append("] and ")
					.append(otherLabel).append(" Y unit [").append(other.yUnit).append("] are not homogeneous");
			return false;
		}
		return true;
	}

	/** The X variables, with their units if asked */
	public String toString(boolean withUnits)
	{
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < xVariablesDimensions.length; i++)
		{
			if (i > 0)
				sb.append(", ");
			// With units, each VariableDimension's own text; without, only the variable symbol.
			sb.append(withUnits? xVariablesDimensions[i].toString() :
								 xVariablesDimensions[i].getVariable().getSymbol());
		}
		return sb.append("]").toString();
	}

	public boolean equals(Object o)
	{
		// Unlike isCompatible, needs the X dimensions equal in the same order and ignores the Y
		// unit.
		return (o instanceof DataDimensions) &&
			Arrays.equals(xVariablesDimensions, ((DataDimensions) o).xVariablesDimensions);
	}

	public int hashCode()
	{ return Arrays.hashCode(xVariablesDimensions); }
}
