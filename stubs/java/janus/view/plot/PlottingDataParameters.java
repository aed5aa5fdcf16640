// Stand-in for the core library: how one data set is plotted.
package janus.view.plot;

import janus.data.Variable;

public class PlottingDataParameters
{
	public PlottingDataParameters(Variable[] xVariables) {}
}
