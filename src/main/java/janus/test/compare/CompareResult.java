package janus.test.compare;

import janus.data.Variable;
import janus.format.exfor.data.EXFOR_DataId;
import janus.view.plot.PlotProducer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Results of the comparison of one EXFOR data part: coefficients by label and what to plot
 */
public class CompareResult
{
	private EXFOR_DataId exforDataId;
	private String plotSubtitle;
	private PlotProducer mainPlotProducer;
	private Variable plotXAxisVariable;
	private double coeffCoverage = Double.NaN;
	/** label -> Double, in the order they were added */
	private Map comparisonResults = new LinkedHashMap();
	/** label -> PlotProducer of the other data to plot */
	private Map otherPlotProducers = new LinkedHashMap();

	public CompareResult (EXFOR_DataId exforDataId)
	{ this.exforDataId = exforDataId; }

	public EXFOR_DataId getExforDataId() { return exforDataId; }
	public String getPlotSubtitle() { return plotSubtitle; }
	public void setPlotSubtitle(String plotSubtitle) { this.plotSubtitle = plotSubtitle; }
	public void setMainPlotProducer(PlotProducer mainPlotProducer) { this.mainPlotProducer = mainPlotProducer; }
	public void setPlotXAxisVariable(Variable plotXAxisVariable) { this.plotXAxisVariable = plotXAxisVariable; }
	public double getCoeffCoverage() { return coeffCoverage; }
	public void setCoeffCoverage(double coeffCoverage) { this.coeffCoverage = coeffCoverage; }

	public void addNewComparisonResult(String label, double value)
	{ comparisonResults.put(label, new Double(value)); }

	/** label -> Double */
	public Map getComparisonResults() { return comparisonResults; }

	public void addOtherPlotProducer(String label, PlotProducer plotProducer)
	{ otherPlotProducers.put(label, plotProducer); }

	/** label -> PlotProducer */
	public Map getOtherPlotProducers() { return otherPlotProducers; }
}
