/*
 * Holds the settings of an SCM check on top of the inherited check options: how the two minima
 * combine, the minimum counts of data sets and points, which outputs to save (points, plots, SCM)
 * and the plotter settings.
 */
package janus.test.scm;

import janus.gui.viewer.plot.settings.PlotterSettings;
import janus.test.CheckOptions;

/**
 * Options of the SCM check
 */
public class SCMOptions extends CheckOptions
{
	/** Groups need both minima ("and") or one of them ("or") */
	private boolean minimaModeAnd;
	/**
	 * Minimum counts, combined as minimaModeAnd says; both start at 0.
	 */
	private int nbDataMin;
	private int nbPointsMin;
	/**
	 * The save switches start false, so nothing is saved until they are set.
	 */
	private boolean savePoints;
	private boolean savePlots;
	private boolean saveSCM;
	/**
	 * Null until set.
	 */
	private PlotterSettings plotterSettings;

	public boolean isMinimaModeAnd() { return minimaModeAnd; }
	public void setMinimaModeAnd(boolean minimaModeAnd) { this.minimaModeAnd = minimaModeAnd; }
	public int getNbDataMin() { return nbDataMin; }
	public void setNbDataMin(int nbDataMin) { this.nbDataMin = nbDataMin; }
	public int getNbPointsMin() { return nbPointsMin; }
	public void setNbPointsMin(int nbPointsMin) { this.nbPointsMin = nbPointsMin; }
	public boolean isSavePoints() { return savePoints; }
	public void setSavePoints(boolean savePoints) { this.savePoints = savePoints; }
	public boolean isSavePlots() { return savePlots; }
	public void setSavePlots(boolean savePlots) { this.savePlots = savePlots; }
	public boolean isSaveSCM() { return saveSCM; }
	public void setSaveSCM(boolean saveSCM) { this.saveSCM = saveSCM; }
	public PlotterSettings getPlotterSettings() { return plotterSettings; }
	public void setPlotterSettings(PlotterSettings plotterSettings) { this.plotterSettings = plotterSettings; }
}
