// Stand-in for the core library: the user's settings, a properties file in the working directory when present.
package org.nea.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PersistentSettings extends Settings
{
	public PersistentSettings(String fileName)
	{
		properties = new Properties();
		File file = new File(fileName);
		if (! file.isFile())
			return;
		try
		{
			InputStream is = new FileInputStream(file);
			properties.load(is);
			is.close();
		}
		catch (IOException e)
		{ throw new IllegalStateException("Cannot read "+file+": "+e); }
	}
}
