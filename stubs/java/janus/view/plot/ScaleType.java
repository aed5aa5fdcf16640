// Stand-in for the core library: linear or logarithmic axis.
package janus.view.plot;

public class ScaleType
{
	public static final ScaleType LIN_SCALE = new ScaleType("lin");
	public static final ScaleType LOG_SCALE = new ScaleType("log");

	private String name;

	private ScaleType(String name) { this.name = name; }

	public boolean isLog() { return this == LOG_SCALE; }

	public String toString() { return name; }
}
