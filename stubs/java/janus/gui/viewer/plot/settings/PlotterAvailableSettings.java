// Stand-in for the core library: the named plot settings ("Default").
package janus.gui.viewer.plot.settings;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class PlotterAvailableSettings
{
	private static final PlotterAvailableSettings INSTANCE = new PlotterAvailableSettings();

	private Map settingsByName = new HashMap();

	private PlotterAvailableSettings()
	{
		settingsByName.put("Default", new PlotterSettings(new PlotterSettings.Scheme(Color.white, Color.black,
			new Color(220, 220, 220), "SansSerif")));
	}

	public static PlotterAvailableSettings getInstance() { return INSTANCE; }

	/** The settings of that name (shared: copy them before a change), null when none */
	public PlotterSettings getSettingsByName(String name)
	{ return (PlotterSettings) settingsByName.get(name); }
}
