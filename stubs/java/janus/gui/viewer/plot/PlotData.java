// Stand-in for the core library: a producer added to a plot, under its key, with its layers.
package janus.gui.viewer.plot;

import java.util.ArrayList;
import java.util.List;

public class PlotData
{
	private Object key;
	private List layers = new ArrayList();

	PlotData(Object key, PlotterScales.Layer layer)
	{
		this.key = key;
		layers.add(layer);
	}

	public Object getKey() { return key; }

	public PlotterScales.Layer getPlotDataLayer(int i)
	{ return (PlotterScales.Layer) layers.get(i); }

	List getLayers() { return layers; }
}
