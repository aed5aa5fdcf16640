// Stand-in for the core library: bad or unknown EXFOR content.
package janus.format.exfor;

public class EXFOR_Exception extends Exception
{
	public EXFOR_Exception(String message) { super(message); }
}
