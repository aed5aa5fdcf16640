// Stand-in for the core library: a layer drawn as marks, with optional error bars.
package janus.view.plot;

public class PonctualPlotProperty extends PlotProperty
{
	private PlotMark plotMark = new PlotMark("Circle", 3.0f);
	private boolean showXErrors;
	private boolean showYErrors;

	public PonctualPlotProperty(boolean showXErrors, boolean showYErrors)
	{
		this.showXErrors = showXErrors;
		this.showYErrors = showYErrors;
	}

	public PlotMark getPlotMark() { return plotMark; }
	public void setPlotMark(PlotMark plotMark) { this.plotMark = plotMark; }
	public boolean isShowXErrors() { return showXErrors; }
	public void setShowXErrors(boolean showXErrors) { this.showXErrors = showXErrors; }
	public boolean isShowYErrors() { return showYErrors; }
	public void setShowYErrors(boolean showYErrors) { this.showYErrors = showYErrors; }
}
