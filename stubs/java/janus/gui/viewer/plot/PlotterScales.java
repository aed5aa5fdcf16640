// Stand-in for the core library: fits the ranges and scale types of a plot to its layers.
package janus.gui.viewer.plot;

import janus.data.PhysDimension;
import janus.data.Variable;
import janus.math.DoubleRange;
import janus.math.JMath;
import janus.math.units.Unit;
import janus.view.plot.PlotProducer;
import janus.view.plot.PlotProperty;
import janus.view.plot.PlottingDataParameters;
import janus.view.plot.PlottingException;
import janus.view.plot.PlottingPlotterParameters;
import janus.view.plot.ScaleType;

import java.util.ArrayList;
import java.util.List;

public class PlotterScales
{
	/** A producer with how it is plotted */
	public static class Layer
	{
		private PlotProducer plotProducer;
		private PlottingDataParameters dataParameters;
		private PlotProperty plotProperty;

		public Layer(PlotProducer plotProducer, PlottingDataParameters dataParameters, PlotProperty plotProperty)
		{
			this.plotProducer = plotProducer;
			this.dataParameters = dataParameters;
			this.plotProperty = plotProperty;
		}

		public PlotProducer getPlotProducer() { return plotProducer; }
		public PlottingDataParameters getDataParameters() { return dataParameters; }
		public PlotProperty getPlotProperty() { return plotProperty; }
		public void setPlotProperty(PlotProperty plotProperty) { this.plotProperty = plotProperty; }
	}

	/** Modes: computed from the layers, or taken from the plotter parameters */
	public static final int COMPUTE = 1;
	public static final int MANUAL = 2;

	private int xRangeMode = COMPUTE;
	private int yRangeMode = COMPUTE;
	private int xScaleTypeMode = COMPUTE;
	private int yScaleTypeMode = COMPUTE;
	private DoubleRange xRange;
	private DoubleRange yRange;
	private ScaleType xScaleType = ScaleType.LIN_SCALE;
	private ScaleType yScaleType = ScaleType.LIN_SCALE;

	public void setXRangeMode(int mode) { xRangeMode = mode; }
	public void setYRangeMode(int mode) { yRangeMode = mode; }
	public void setXScaleTypeMode(int mode) { xScaleTypeMode = mode; }
	public void setYScaleTypeMode(int mode) { yScaleTypeMode = mode; }
	public DoubleRange getXRange() { return xRange; }
	public DoubleRange getYRange() { return yRange; }
	public ScaleType getXScaleType() { return xScaleType; }
	public ScaleType getYScaleType() { return yScaleType; }

	/** Fits every layer, Y in the first producer's unit; the results also go into the parameters */
	public void computeScales(List layers, PlottingPlotterParameters params) throws PlottingException
	{ computeScales(layers, params, null); }

	/** Same, Y in the unit of yDimension when not null */
	void computeScales(List layers, PlottingPlotterParameters params, PhysDimension yDimension) throws PlottingException
	{
		List xs = new ArrayList();
		List ys = new ArrayList();
		if (!layers.isEmpty())
		{
			PlotProducer first = ((Layer) layers.get(0)).getPlotProducer();
			Variable xVariable = xVariable(params, first);
			Unit xUnit = first.getPlotTypeNeeded().getXUnit(xVariable);
			Unit yUnit = yUnit(yDimension, first);
			for (int i = 0; i < layers.size(); i++)
			{
				double[][] p = ((Layer) layers.get(i)).getPlotProducer().getPlotPoints(xVariable, xUnit, yUnit);
				xs.add(p[0]);
				xs.add(p[2]);
				xs.add(p[3]);
				ys.add(p[1]);
				ys.add(p[4]);
				ys.add(p[5]);
			}
		}
		xScaleType = (xScaleTypeMode == MANUAL)? params.getXScaleType() : chooseType(xs);
		yScaleType = (yScaleTypeMode == MANUAL)? params.getYScaleType() : chooseType(ys);
		xRange = (xRangeMode == MANUAL && isValid(params.getXRange(), xScaleType))? params.getXRange() : fit(xs, xScaleType.isLog());
		yRange = (yRangeMode == MANUAL && isValid(params.getYRange(), yScaleType))? params.getYRange() : fit(ys, yScaleType.isLog());
		params.setXScaleType(xScaleType);
		params.setYScaleType(yScaleType);
		params.setXRange(xRange);
		params.setYRange(yRange);
	}

	/** The X variable of the parameters, else the preferred one of the producer */
	static Variable xVariable(PlottingPlotterParameters params, PlotProducer producer) throws PlottingException
	{
		Variable v = (params == null)? null : params.getXVariable();
		return (v != null)? v : producer.getPlotTypeNeeded().getPreferedXVariable();
	}

	/** The unit of yDimension, else the producer's Y unit */
	static Unit yUnit(PhysDimension yDimension, PlotProducer producer) throws PlottingException
	{
		return (yDimension != null)? yDimension.getUnit() : producer.getPlotTypeNeeded().getYDimension().getUnit();
	}

	private static boolean isValid(DoubleRange r, ScaleType type)
	{ return r != null && r.getMax() > r.getMin() && (!type.isLog() || r.getMin() > 0); }

	/** Log when the values (every third array: not the error bounds) are positive over 3 decades or more */
	private static ScaleType chooseType(List values)
	{
		DoubleRange.Builder b = new DoubleRange.Builder();
		for (int i = 0; i < values.size(); i += 3)
		{
			double[] v = (double[]) values.get(i);
			for (int j = 0; j < v.length; j++)
				b.addInRange(v[j]);
		}
		DoubleRange r = b.getResult();
		return (r.getMin() > 0 && r.getMax() >= 1000*r.getMin())? ScaleType.LOG_SCALE : ScaleType.LIN_SCALE;
	}

	/** The range of the finite values (positive ones when log) with a 5% margin, log or lin */
	private static DoubleRange fit(List values, boolean log)
	{
		DoubleRange.Builder b = new DoubleRange.Builder();
		for (int i = 0; i < values.size(); i++)
		{
			double[] v = (double[]) values.get(i);
			for (int j = 0; j < v.length; j++)
				if (!Double.isInfinite(v[j]) && (!log || v[j] > 0))
					b.addInRange(log? JMath.log10(v[j]) : v[j]);
		}
		double min = b.getResult().getMin();
		double max = b.getResult().getMax();
		if (Double.isNaN(min))
		{
			min = 0;
			max = 1;
		}
		double margin = (max > min)? 0.05*(max-min) : (log || min == 0)? 1 : 0.1*Math.abs(min);
		min -= margin;
		max += margin;
		return log? new DoubleRange(JMath.pow10(min), JMath.pow10(max)) : new DoubleRange(min, max);
	}
}
