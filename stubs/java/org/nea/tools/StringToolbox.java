// Stand-in for the core library: string helpers.
package org.nea.tools;

public class StringToolbox
{
	/** The value right justified in width characters, padded on the left with pad */
	public static String rightJustisfy(int value, int width, char pad)
	{
		StringBuffer sb = new StringBuffer(Integer.toString(value));
		while (sb.length() < width)
			sb.insert(0, pad);
		return sb.toString();
	}
}
