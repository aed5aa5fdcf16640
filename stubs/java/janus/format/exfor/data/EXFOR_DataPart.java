// Stand-in for the core library: one y heading group of a subentry, with the independent variables.
package janus.format.exfor.data;

import janus.data.Data;
import janus.data.PhysDimension;
import janus.data.Variable;
import janus.data.VariableDimension;
import janus.db.JanisNode;
import janus.format.exfor.data.EXFOR_DataVariables.HeadingsGroup;
import janus.math.units.AbstractValue;
import janus.math.units.Unit;
import janus.math.units.Value;
import janus.math.units.ValueRange;
import janus.view.plot.PlotProducer;
import janus.view.plot.PlotProperty;
import janus.view.plot.PlotType;
import janus.view.plot.PlottingException;
import janus.view.plot.PonctualPlotProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EXFOR_DataPart extends JanisNode implements Data, PlotProducer
{
	private EXFOR_Data parent;
	private HeadingsGroup yGroup;
	private EXFOR_DataPartId id;

	EXFOR_DataPart(EXFOR_Data parent, HeadingsGroup yGroup)
	{
		this.parent = parent;
		this.yGroup = yGroup;
		id = new EXFOR_DataPartId(yGroup.getMainHeading().getCode(), yGroup.getPointer());
	}

	/** Its EXFOR_DataPartId */
	public Object getDataId() { return id; }
	public EXFOR_DataPartId getEXFOR_DataPartId() { return id; }
	public HeadingsGroup getYHeadingsGroup() { return yGroup; }
	public EXFOR_Data getParentEXFOR_Data() { return parent; }

	/** The independent groups, the incident energy first */
	private HeadingsGroup[] getXGroups()
	{
		List l = new ArrayList(Arrays.asList(parent.getVariables().getGroupsIndependant()));
		for (int i = 0; i < l.size(); i++)
			if (Variable.INCIDENT_ENERGY.equals(((HeadingsGroup) l.get(i)).getVariable()))
				l.add(0, l.remove(i));
		return (HeadingsGroup[]) l.toArray(new HeadingsGroup[l.size()]);
	}

	public PlotType getPlotTypeNeeded() throws PlottingException
	{
		HeadingsGroup[] x = getXGroups();
		if (x.length == 0)
			throw new PlottingException(parent.getEXFOR_DataId()+" "+yGroup+": no independent variable");
		VariableDimension[] xDimensions = new VariableDimension[x.length];
		for (int i = 0; i < x.length; i++)
			xDimensions[i] = new VariableDimension(x[i].getVariable(), x[i].getUnit());
		return new PlotType(xDimensions, new PhysDimension(yGroup.toString(), yGroup.getUnit()));
	}

	public PlotProperty getDefaultPlotProperty()
	{ return new PonctualPlotProperty(true, true); }

	/** Rows with an empty x or y are left out; a range is plotted at its middle, its bounds as the bar */
	public double[][] getPlotPoints(Variable xVariable, Unit xUnit, Unit yUnit) throws PlottingException
	{
		HeadingsGroup xGroup = null;
		HeadingsGroup[] x = getXGroups();
		for (int i = x.length-1; i >= 0; i--)
			if (x[i].getVariable().equals(xVariable))
				xGroup = x[i];
		if (xGroup == null || ! xGroup.getUnit().isHomogeneous(xUnit) || ! yGroup.getUnit().isHomogeneous(yUnit))
			throw new PlottingException("Cannot plot "+parent.getEXFOR_DataId()+" "+yGroup+" against "
				+xVariable+" in "+xUnit+", "+yUnit);
		int n = parent.getNbPoints();
		double[][] p = new double[6][n];
		int k = 0;
		for (int i = 0; i < n; i++)
			if (point(xGroup, i, xUnit, p, 0, k) && point(yGroup, i, yUnit, p, 1, k))
				k++;
		double[][] r = new double[6][k];
		for (int j = 0; j < 6; j++)
			System.arraycopy(p[j], 0, r[j], 0, k);
		return r;
	}

	/** Sets p[axis][k] and its bar p[2+2*axis][k], p[3+2*axis][k]; false when the value is empty */
	private static boolean point(HeadingsGroup g, int iRow, Unit u, double[][] p, int axis, int k)
	{
		AbstractValue v = g.getValue(iRow);
		if (v.isEmpty())
			return false;
		ValueRange range = v.getRange();
		double lo = range.getMin().doubleValue(u);
		double hi = range.getMax().doubleValue(u);
		double mid = (lo+hi)/2;
		if (! v.isRange())
		{
			lo = mid - error(g.getError(false, iRow), mid, u);
			hi = mid + error(g.getError(true, iRow), mid, u);
		}
		p[axis][k] = mid;
		p[2+2*axis][k] = lo;
		p[3+2*axis][k] = hi;
		return true;
	}

	/** An error magnitude in unit u, a per cent error relative to the value; 0 when none or not homogeneous */
	private static double error(Value e, double value, Unit u)
	{
		if (e == null)
			return 0;
		if (e.getUnit().equals(Unit.PERCENT))
			return Math.abs(value)*e.doubleValue(Unit.PERCENT)/100;
		return e.getUnit().isHomogeneous(u)? e.doubleValue(u) : 0;
	}
}
