// Stand-in for the core library: the plot area, its X variable, ranges and scale types.
package janus.view.plot;

import janus.data.Variable;
import janus.math.DoubleRange;

public class PlottingPlotterParameters
{
	private int pixelsWidth = 800;
	private int pixelsHeight = 600;
	private Variable xVariable;
	private DoubleRange xRange;
	private DoubleRange yRange;
	private ScaleType xScaleType = ScaleType.LIN_SCALE;
	private ScaleType yScaleType = ScaleType.LIN_SCALE;

	public void setPixelsWidth(int pixelsWidth) { this.pixelsWidth = pixelsWidth; }
	public void setPixelsHeight(int pixelsHeight) { this.pixelsHeight = pixelsHeight; }
	public Variable getXVariable() { return xVariable; }
	public void setXVariable(Variable xVariable) { this.xVariable = xVariable; }
	public DoubleRange getXRange() { return xRange; }
	public void setXRange(DoubleRange xRange) { this.xRange = xRange; }
	public DoubleRange getYRange() { return yRange; }
	public void setYRange(DoubleRange yRange) { this.yRange = yRange; }
	public ScaleType getXScaleType() { return xScaleType; }
	public void setXScaleType(ScaleType xScaleType) { this.xScaleType = xScaleType; }
	public ScaleType getYScaleType() { return yScaleType; }
	public void setYScaleType(ScaleType yScaleType) { this.yScaleType = yScaleType; }
}
