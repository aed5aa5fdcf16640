// Stand-in for the core library: how one data set is plotted, its X variables.
package janus.view.plot;

import janus.data.Variable;

public class PlottingDataParameters
{
	private Variable[] xVariables;

	public PlottingDataParameters(Variable[] xVariables) { this.xVariables = xVariables; }

	public Variable[] getXVariables() { return xVariables; }
}
