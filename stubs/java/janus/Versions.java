// Stand-in for the core library: version numbers.
package janus;

public class Versions
{
	/** Version part of the persistent settings file name */
	public static String getVersionSettings()
	{ return "1"; }
}
