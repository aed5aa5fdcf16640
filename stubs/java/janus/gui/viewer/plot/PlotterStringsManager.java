// Stand-in for the core library: the texts of a plot: X variable, Y dimension and legends.
package janus.gui.viewer.plot;

import janus.data.PhysDimension;
import janus.data.Variable;

import java.util.HashMap;
import java.util.Map;

public class PlotterStringsManager
{
	private Variable xVariable;
	private PhysDimension yDimension;
	private Map manualLegends = new HashMap();

	public PlotterStringsManager(Variable xVariable, PhysDimension yDimension)
	{
		this.xVariable = xVariable;
		this.yDimension = yDimension;
	}

	public Variable getXVariable() { return xVariable; }
	public PhysDimension getYDimension() { return yDimension; }

	/** The legend of the data of that key (refs) */
	public void setManualLegendForData(Object key, String legend)
	{ manualLegends.put(key, legend); }

	/** The manual legend of that key, null when none */
	public String getLegendForData(Object key)
	{ return (String) manualLegends.get(key); }
}
