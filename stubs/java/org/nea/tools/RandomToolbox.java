// Stand-in for the core library: random helpers.
package org.nea.tools;

import java.awt.Color;
import java.util.Random;

public class RandomToolbox
{
	private static final Random random = new Random();

	/** A colour of random hue, its saturation and brightness drawn in the given ranges */
	public static Color randomHSBColor(float satMin, float satMax, float brightMin, float brightMax)
	{
		synchronized (random)
		{
			return Color.getHSBColor(random.nextFloat(),
				satMin + random.nextFloat()*(satMax-satMin),
				brightMin + random.nextFloat()*(brightMax-brightMin));
		}
	}
}
