// Stand-in for the core library: how a layer is drawn; this base draws a line.
package janus.view.plot;

import java.awt.Color;

public class PlotProperty
{
	private Color color = Color.black;

	public PlotProperty() {}

	public PlotProperty(Color color) { this.color = color; }

	public Color getColor() { return color; }
	public void setColor(Color color) { this.color = color; }
}
