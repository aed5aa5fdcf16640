package janus.test;

/**
 * Options shared by the checking tools
 */
public class CheckOptions
{
	/** Size of the saved plots, in pixels */
	private int plotsWidth = 1024;
	private int plotsHeight = 768;

	public int getPlotsWidth() { return plotsWidth; }
	public void setPlotsWidth(int plotsWidth) { this.plotsWidth = plotsWidth; }
	public int getPlotsHeight() { return plotsHeight; }
	public void setPlotsHeight(int plotsHeight) { this.plotsHeight = plotsHeight; }
}
