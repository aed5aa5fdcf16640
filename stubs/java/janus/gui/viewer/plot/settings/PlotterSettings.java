// Stand-in for the core library: the look and texts of a plot.
package janus.gui.viewer.plot.settings;

import java.awt.Color;

public class PlotterSettings
{
	/** The title: automatic or a manual text */
	public static class Title
	{
		private boolean automatic = true;
		private String manualText = "";

		public boolean isAutomatic() { return automatic; }
		public void setAutomatic(boolean automatic) { this.automatic = automatic; }
		public String getManualText() { return manualText; }
		public void setManualText(String manualText) { this.manualText = manualText; }
	}

	/** The texts of a plot */
	public static class Strings
	{
		private Title title = new Title();

		public Title getTitle() { return title; }
	}

	/** Colours and font of a plot */
	public static class Scheme
	{
		private Color background;
		private Color foreground;
		private Color grid;
		private String fontName;

		Scheme(Color background, Color foreground, Color grid, String fontName)
		{
			this.background = background;
			this.foreground = foreground;
			this.grid = grid;
			this.fontName = fontName;
		}

		public Color getBackground() { return background; }
		public Color getForeground() { return foreground; }
		public Color getGrid() { return grid; }
		public String getFontName() { return fontName; }
	}

	private Strings strings = new Strings();
	private Scheme scheme;

	PlotterSettings(Scheme scheme)
	{ this.scheme = scheme; }

	/** A copy whose texts can be changed apart from the original */
	public PlotterSettings(PlotterSettings s)
	{
		scheme = s.scheme;
		strings.title.automatic = s.strings.title.automatic;
		strings.title.manualText = s.strings.title.manualText;
	}

	public Strings getStrings() { return strings; }
	public Scheme getScheme() { return scheme; }
}
