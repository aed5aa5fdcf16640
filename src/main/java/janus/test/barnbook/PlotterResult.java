package janus.test.barnbook;

import java.util.List;

/**
 * The plots of one item, log-log and log-lin, and its integral data rows; null plots when plotting failed
 */
public class PlotterResult
{
	private BarnBookItemKey key;
	private Graphics2DBuffer logLog;
	private Graphics2DBuffer logLin;
	private List rows;

	public PlotterResult (BarnBookItemKey key, Graphics2DBuffer logLog, Graphics2DBuffer logLin, List rows)
	{
		this.key = key;
		this.logLog = logLog;
		this.logLin = logLin;
		this.rows = rows;
	}

	public BarnBookItemKey getKey() { return key; }
	public Graphics2DBuffer getLogLog() { return logLog; }
	public Graphics2DBuffer getLogLin() { return logLin; }
	/** String[] rows: library, σ at 0.0253 eV, resonance integral */
	public List getRows() { return rows; }
}
