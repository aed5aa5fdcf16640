// Stand-in for the core library: the EXFOR dictionaries read from the resource exfor_dictionary.txt.
package janus.data.dictionaries;

import janus.data.dictionaries.codes.DataHeadingCodes;
import janus.data.dictionaries.quantities.NewQuantityCode;
import janus.data.dictionaries.quantities.WebQuantityCode;
import janus.database.DataTypeId;
import janus.math.units.Unit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ArcDicResourceProvider implements ArcDicProvider
{
	public static final ArcDicResourceProvider INSTANCE = new ArcDicResourceProvider("/exfor_dictionary.txt");

	private DataHeadingCodes headings = new DataHeadingCodes();
	private Map units = new HashMap();
	private Map quantities = new HashMap();
	private Map webQuantities = new HashMap();
	private Set modifiers = new HashSet();
	private Map datatypes = new HashMap();

	private ArcDicResourceProvider(String resource)
	{
		try
		{
			InputStream in = ArcDicResourceProvider.class.getResourceAsStream(resource);
			if (in == null)
				throw new IOException("No resource "+resource);
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			for (String line = r.readLine(); line != null; line = r.readLine())
				readLine(line.trim().split("\\s+"));
			r.close();
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Cannot read the EXFOR dictionary: "+e.getMessage());
		}
	}

	/** One dictionary line: a kind letter then its fields */
	private void readLine(String[] f)
	{
		if (f[0].equals("H"))
			headings.add(f[1], f[2], f[3], f[4]);
		else if (f[0].equals("U"))
			units.put(f[1], Unit.parse(f[2]));
		else if (f[0].equals("Q"))
		{
			NewQuantityCode q = new NewQuantityCode(f[2]);
			quantities.put(f[1], q);
			webQuantities.put(q, new WebQuantityCode(f[3]));
		}
		else if (f[0].equals("M"))
			modifiers.add(f[1]);
		else if (f[0].equals("P"))
			datatypes.put(f[1], new DataTypeId(f[2]));
	}

	public DataHeadingCodes getDataHeadingCodes() { return headings; }
	public Unit getUnit(String exforUnit) { return (Unit) units.get(exforUnit); }
	public NewQuantityCode getQuantity(String key) { return (NewQuantityCode) quantities.get(key); }
	public WebQuantityCode getWebQuantity(NewQuantityCode q) { return (WebQuantityCode) webQuantities.get(q); }
	public boolean isGeneralModifier(String modifier) { return modifiers.contains(modifier); }
	public DataTypeId getDatatype(String projectile) { return (DataTypeId) datatypes.get(projectile); }
}
