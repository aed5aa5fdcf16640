// Stand-in for the core library: factory settings read from the classpath resource <name>.properties.
package org.nea.settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FactorySettings extends Settings
{
	public FactorySettings(String name)
	{
		properties = new Properties();
		InputStream is = FactorySettings.class.getResourceAsStream("/"+name+".properties");
		if (is == null)
			return;
		try
		{
			properties.load(is);
			is.close();
		}
		catch (IOException e)
		{ throw new IllegalStateException("Cannot read "+name+": "+e); }
	}
}
