package janus.test.barnbook;

import janus.data.PhysDimension;
import janus.data.Variable;
import janus.data.VariableDimension;
import janus.database.DataSetId;
import janus.gui.viewer.plot.settings.PlotterAvailableSettings;
import janus.gui.viewer.plot.settings.PlotterSettings;
import janus.math.DoubleRange;
import janus.math.units.Unit;
import janus.view.plot.PlotProperty;
import janus.view.plot.PlotType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Options of the barn book: the libraries, the reactions and how they are plotted
 */
public class BarnBookOptions
{
	/** An ENDF library and how its curves are drawn */
	public static class Library
	{
		private DataSetId datasetId;
		private PlotProperty plotProperty;

		public Library (DataSetId datasetId, PlotProperty plotProperty)
		{
			this.datasetId = datasetId;
			this.plotProperty = plotProperty;
		}

		public DataSetId getDatasetId() { return datasetId; }
		public PlotProperty getPlotProperty() { return plotProperty; }
	}

	/** A reaction of the book: its MT and label */
	public static class Reaction
	{
		private int mt;
		private String label;

		public Reaction (int mt, String label)
		{
			this.mt = mt;
			this.label = label;
		}

		public int getMt() { return mt; }
		public String getLabel() { return label; }
	}

	/** Colours of the libraries' curves, in the order of the libraries */
	private static final Color[] COLORS = { Color.red, Color.blue, new Color(0, 128, 0), Color.magenta, Color.orange };

	private List libraries = new ArrayList();
	private List interLibraries = new ArrayList();
	private List reactions = new ArrayList();

	/**
	 * @param libraryNames the ENDF libraries of the book, plotted and listed with their integral values
	 */
	public BarnBookOptions (String[] libraryNames)
	{
		for (int i = 0; i < libraryNames.length; i++)
		{
			DataSetId datasetId = new DataSetId(libraryNames[i]);
			libraries.add(new Library(datasetId, new PlotProperty(COLORS[i % COLORS.length])));
			interLibraries.add(datasetId);
		}
		reactions.add(new Reaction(1, "(n,tot)"));
		reactions.add(new Reaction(2, "(n,el)"));
		reactions.add(new Reaction(18, "(n,f)"));
		reactions.add(new Reaction(102, "(n,\u03b3)"));
	}

	/** Page size, in points: A4 landscape */
	public int getImageWidth() { return 842; }
	public int getImageHeight() { return 595; }

	/** The cross section σ(E), E in eV and σ in b */
	public PlotType getPlotType()
	{
		return new PlotType(new VariableDimension[] { new VariableDimension(Variable.INCIDENT_ENERGY, Unit.parse("eV")) },
							new PhysDimension("\u03c3", Unit.parse("b")));
	}

	public PlotterSettings getPlotterSettings()
	{ return PlotterAvailableSettings.getInstance().getSettingsByName("Default"); }

	/** Ranges used when not automatic */
	public DoubleRange getXRange() { return new DoubleRange(1e-5, 2e7); }
	public DoubleRange getYRange() { return new DoubleRange(1e-3, 1e4); }
	public boolean isXRangeAuto() { return true; }
	public boolean isYRangeAuto() { return true; }

	/** Beyond this number of EXFOR data sets, they get no legend */
	public int getNbLegendMax() { return 10; }

	/** Library elements */
	public List getLibraries() { return libraries; }
	/** DataSetId of the libraries whose integral values are listed */
	public List getInterLibraries() { return interLibraries; }
	/** Reaction elements */
	public List getReactions() { return reactions; }
}
