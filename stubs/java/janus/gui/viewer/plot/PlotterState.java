// Stand-in for the core library: a plot being built: its producers, settings, texts and scales.
package janus.gui.viewer.plot;

import janus.gui.viewer.plot.settings.PlotterSettings;
import janus.math.DoubleRange;
import janus.view.plot.PlotProducer;
import janus.view.plot.PlotType;
import janus.view.plot.PlottingDataParameters;
import janus.view.plot.PlottingException;
import janus.view.plot.PlottingPlotterParameters;
import janus.view.plot.ScaleType;

import java.util.ArrayList;
import java.util.List;

public class PlotterState
{
	private PlotType plotType;
	private PlotterSettings settings;
	private PlotterStringsManager stringsManager;
	private PlottingPlotterParameters plotterParameters = new PlottingPlotterParameters();
	private PlotterScales scales = new PlotterScales();
	private List plotDatas = new ArrayList();

	public PlotterState(PlotType plotType)
	{
		this.plotType = plotType;
		stringsManager = new PlotterStringsManager(plotType.getPreferedXVariable(), plotType.getYDimension());
		plotterParameters.setXVariable(plotType.getPreferedXVariable());
	}

	public PlotterSettings getSettings() { return settings; }
	public void setSettings(PlotterSettings settings) { this.settings = settings; }
	public PlotterStringsManager getStringsManager() { return stringsManager; }

	/** The live parameters: computeScales fills in their ranges and scale types */
	public PlottingPlotterParameters getPlotterParameters() { return plotterParameters; }

	/** Scale types and ranges; the ranges are computed from the producers when autoRanges */
	public void setXYScales(ScaleType xScaleType, DoubleRange xRange, ScaleType yScaleType, DoubleRange yRange, boolean autoRanges)
	{
		setXYScalesTypes(xScaleType, yScaleType);
		plotterParameters.setXRange(xRange);
		plotterParameters.setYRange(yRange);
		scales.setXRangeMode(autoRanges? PlotterScales.COMPUTE : PlotterScales.MANUAL);
		scales.setYRangeMode(autoRanges? PlotterScales.COMPUTE : PlotterScales.MANUAL);
	}

	/** computeScales will fit the X range to the producers */
	public void autoRangeX() { scales.setXRangeMode(PlotterScales.COMPUTE); }

	/** computeScales will fit the Y range to the producers */
	public void autoRangeY() { scales.setYRangeMode(PlotterScales.COMPUTE); }

	public void setXYScalesTypes(ScaleType xScaleType, ScaleType yScaleType)
	{
		plotterParameters.setXScaleType(xScaleType);
		plotterParameters.setYScaleType(yScaleType);
		scales.setXScaleTypeMode(PlotterScales.MANUAL);
		scales.setYScaleTypeMode(PlotterScales.MANUAL);
	}

	/** Adds a producer of a compatible plot type, drawn with its default property */
	public PlotData addPlotProducer(Object refs, PlotProducer plotProducer) throws PlottingException
	{
		if (!plotProducer.getPlotTypeNeeded().isCompatible(plotType))
			throw new PlottingException("Plot type not compatible: "+refs);
		PlotData plotData = new PlotData(refs, new PlotterScales.Layer(plotProducer,
			new PlottingDataParameters(plotType.getXVariables()), plotProducer.getDefaultPlotProperty()));
		plotDatas.add(plotData);
		return plotData;
	}

	/** Fits the ranges and scale types of the parameters, as set or to the producers' points */
	public void computeScales()
	{
		List layers = new ArrayList();
		for (int i = 0; i < plotDatas.size(); i++)
			layers.addAll(((PlotData) plotDatas.get(i)).getLayers());
		try
		{
			scales.computeScales(layers, plotterParameters, stringsManager.getYDimension());
		}
		catch (PlottingException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** One painted data per producer, in the order added, with its legend */
	public List buildPaintedPlotDataList(PlottingPlotterParameters params)
	{
		List result = new ArrayList();
		for (int i = 0; i < plotDatas.size(); i++)
		{
			PlotData plotData = (PlotData) plotDatas.get(i);
			String legend = stringsManager.getLegendForData(plotData.getKey());
			PlotterPainter2.PaintedPlotData ppd = new PlotterPainter2.PaintedPlotData();
			ppd.setLegendeString((legend != null)? legend : String.valueOf(plotData.getKey()));
			for (int j = 0; j < plotData.getLayers().size(); j++)
			{
				PlotterScales.Layer layer = plotData.getPlotDataLayer(j);
				PlotterPainter2.PaintedPlotDataLayer ppdl = new PlotterPainter2.PaintedPlotDataLayer();
				ppdl.setPlotProperty(layer.getPlotProperty());
				ppdl.setPlotProducer(layer.getPlotProducer());
				ppdl.setPlotterParameters(params);
				ppdl.setDataParameters(layer.getDataParameters());
				ppd.addLayer(ppdl);
			}
			result.add(ppd);
		}
		return result;
	}
}
