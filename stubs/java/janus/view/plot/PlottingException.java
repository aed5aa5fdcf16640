// Stand-in for the core library: a plot cannot be made.
package janus.view.plot;

public class PlottingException extends Exception
{
	public PlottingException(String message) { super(message); }
	public PlottingException(String message, Throwable cause) { super(message, cause); }
}
