/*
 * Turns an EXFOR data part into a list of points that can be compared. getEXFORPoints is the only
 * way to build one: it reads the Y heading group of the part and every independent group of the
 * parent data, records their variables and units, and for each row with a Y value makes a point
 * holding Y and each X with their errors. Rows with an empty Y are skipped but still counted in
 * the total. getXRanges then scans the kept points for the span of each requested X variable.
 */
package janus.test.compare.exfor;

import janus.data.PhysDimension;
import janus.data.Variable;
import janus.data.VariableDimension;
import janus.format.exfor.data.EXFOR_Data;
import janus.format.exfor.data.EXFOR_DataPart;
import janus.format.exfor.data.EXFOR_DataVariables;
import janus.math.units.AbstractValue;
import janus.math.units.Value;
import janus.math.units.ValueRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The points of an EXFOR data part: one per data row that has a Y value
 */
public class CompareEXFORPoints
{
	private EXFOR_DataPart exforDataPart;
	private VariableDimension[] xVariablesDimensions;
	private PhysDimension yPhysDimension;
	private int nbPointsTotal;
	private List points = new ArrayList();

	/**
	 * Private, so instances come only from getEXFORPoints, which fills the remaining fields.
	 */
	private CompareEXFORPoints (EXFOR_DataPart exforDataPart)
	{ this.exforDataPart = exforDataPart; }

	/**
	 * Read the rows of the data part: the Y values of its heading group and the X values of the
	 * independent groups
	 */
	public static CompareEXFORPoints getEXFORPoints(EXFOR_DataPart exforDataPart)
	{
		CompareEXFORPoints result = new CompareEXFORPoints(exforDataPart);
		EXFOR_Data exforData = exforDataPart.getParentEXFOR_Data();
		EXFOR_DataVariables.HeadingsGroup yGroup = exforDataPart.getYHeadingsGroup();
		// X comes from the parent data, not from the part, so parts of the same data get the same
		// X variables.
		EXFOR_DataVariables.HeadingsGroup[] xGroups = exforData.getVariables().getGroupsIndependant();
		result.yPhysDimension = new PhysDimension("Y", yGroup.getUnit());
		result.xVariablesDimensions = new VariableDimension[xGroups.length];
		for (int i = 0; i < xGroups.length; i++)
			result.xVariablesDimensions[i] = new VariableDimension(xGroups[i].getVariable(), xGroups[i].getUnit());
		result.nbPointsTotal = exforData.getNbPoints();
		// The row count is that of the whole data; e.g. 10 rows of which 3 have an empty Y give 7
		// points and a total of 10.
		for (int iRow = 0; iRow < result.nbPointsTotal; iRow++)
		{
			CompareEXFORPoint.ValueAndErrors y = getValueAndErrors(exforData, yGroup, iRow);
			// A row without Y cannot be compared, so it gets no point and its X values are not
			// read.
			if (y.getVal().isEmpty())
				continue;
			CompareEXFORPoint point = new CompareEXFORPoint(y);
			for (int i = 0; i < xGroups.length; i++)
				point.setXValueAndErrors(xGroups[i].getVariable(), getValueAndErrors(exforData, xGroups[i], iRow));
			result.points.add(point);
		}
		return result;
	}

	/**
	 * Value, negative error and positive error of one cell, each read by group and row.
	 */
	private static CompareEXFORPoint.ValueAndErrors getValueAndErrors(EXFOR_Data exforData,
							EXFOR_DataVariables.HeadingsGroup group, int iRow)
	{
		return new CompareEXFORPoint.ValueAndErrors(exforData.getValue(group, iRow),
				exforData.getErrorNeg(group, iRow), exforData.getErrorPos(group, iRow));
	}

	public EXFOR_DataPart getExforDataPart() { return exforDataPart; }
	public VariableDimension[] getXVariablesDimensions() { return xVariablesDimensions; }
	public PhysDimension getYPhysDimension() { return yPhysDimension; }

	/** Number of data rows, points without Y value included */
	public int getNbPointsTotal() { return nbPointsTotal; }

	/** CompareEXFORPoint elements */
	public Collection getPoints() { return points; }

	/**
	 * In the order of the independent groups.
	 */
	public Variable[] getXVariables()
	{
		Variable[] variables = new Variable[xVariablesDimensions.length];
		for (int i = 0; i < variables.length; i++)
			variables[i] = xVariablesDimensions[i].getVariable();
		return variables;
	}

	/** The range of the X values of each variable, empty when it has none */
	public ValueRange[] getXRanges(Variable[] variables)
	{
		ValueRange[] ranges = new ValueRange[variables.length];
		for (int i = 0; i < variables.length; i++)
		{
			// Both stay null until a non-empty X is met, so a variable with no values gets a range
			// with null bounds.
			Value min = null;
			Value max = null;
			for (Iterator it = points.iterator(); it.hasNext();)
			{
				AbstractValue x = ((CompareEXFORPoint) it.next()).getXValue(variables[i]);
				if (x.isEmpty())
					continue;
				// A value may itself span a range, so the bounds come from its range ends; e.g. X
				// values 2, [1, 3] and 5 give [1, 5].
				ValueRange r = x.getRange();
				if (min == null || r.getMin().compareTo(min) < 0)
					min = r.getMin();
				if (max == null || r.getMax().compareTo(max) > 0)
					max = r.getMax();
			}
			ranges[i] = new ValueRange(min, max);
		}
		return ranges;
	}
}
