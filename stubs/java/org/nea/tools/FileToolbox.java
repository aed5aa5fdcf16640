// Stand-in for the core library: file helpers.
package org.nea.tools;

public class FileToolbox
{
	/** The name with the characters that file systems refuse replaced by '_' */
	public static String safeFilename(String name)
	{
		return name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
	}
}
