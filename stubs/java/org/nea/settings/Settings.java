// Stand-in for the core library: a link of the settings chain; each link asks its successor for what it lacks.
package org.nea.settings;

import java.util.Properties;

public class Settings
{
	/** Head of the installed chain */
	private static Settings head;
	/** Values of this link, null when it holds none */
	protected Properties properties;
	private Settings successor;

	public void setSuccessor(Settings successor)
	{ this.successor = successor; }

	/** Value of this link, else of its successors, else null */
	public String lookup(String key)
	{
		String value = (properties == null)? null : properties.getProperty(key);
		if (value == null && successor != null)
			return successor.lookup(key);
		return value;
	}

	/** Install the chain that starts at head */
	public static void initialize(Settings head)
	{ Settings.head = head; }

	public static String getString(String key)
	{ return (head == null)? null : head.lookup(key); }
}
