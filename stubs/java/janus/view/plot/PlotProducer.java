// Stand-in for the core library: data that can be plotted.
package janus.view.plot;

import janus.data.Variable;
import janus.math.units.Unit;

public interface PlotProducer
{
	PlotType getPlotTypeNeeded() throws PlottingException;

	/** A fresh property: the caller may change it */
	PlotProperty getDefaultPlotProperty();

	/**
	 * Its points against the X variable, X and Y in the given units: the arrays x, y, then the
	 * error bar bounds xLow, xHigh, yLow, yHigh (equal to x or y without error)
	 */
	double[][] getPlotPoints(Variable xVariable, Unit xUnit, Unit yUnit) throws PlottingException;
}
