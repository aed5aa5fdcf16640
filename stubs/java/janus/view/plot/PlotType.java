// Stand-in for the core library: the X variables (the preferred one first) and Y dimension of a plot.
package janus.view.plot;

import janus.data.PhysDimension;
import janus.data.Variable;
import janus.data.VariableDimension;
import janus.math.units.Unit;

public class PlotType
{
	private VariableDimension[] xDimensions;
	private PhysDimension yDimension;

	public PlotType(VariableDimension[] xDimensions, PhysDimension yDimension)
	{
		this.xDimensions = xDimensions;
		this.yDimension = yDimension;
	}

	public Variable[] getXVariables()
	{
		Variable[] r = new Variable[xDimensions.length];
		for (int i = 0; i < r.length; i++)
			r[i] = xDimensions[i].getVariable();
		return r;
	}

	public Variable getPreferedXVariable()
	{ return xDimensions[0].getVariable(); }

	/** The unit of that X variable, null when it has none */
	public Unit getXUnit(Variable variable)
	{
		for (int i = 0; i < xDimensions.length; i++)
			if (xDimensions[i].getVariable().equals(variable))
				return xDimensions[i].getUnit();
		return null;
	}

	public PhysDimension getYDimension() { return yDimension; }

	/** Same preferred X variable, homogeneous X and Y units */
	public boolean isCompatible(PlotType t)
	{
		Unit xUnit = t.getXUnit(getPreferedXVariable());
		return xUnit != null && t.getPreferedXVariable().equals(getPreferedXVariable())
			&& xUnit.isHomogeneous(xDimensions[0].getUnit())
			&& t.yDimension.getUnit().isHomogeneous(yDimension.getUnit());
	}
}
