// Stand-in for the core library: the dictionary of data headings.
package janus.data.dictionaries.codes;

import janus.data.Variable;

import java.util.HashMap;
import java.util.Map;

public class DataHeadingCodes
{
	private static final Variable[] VARIABLES = { Variable.INCIDENT_ENERGY, Variable.SECONDARY_ENERGY, Variable.ANGLE };

	private Map codes = new HashMap();

	/** Adds a heading of the group of main heading "main"; variable is a Variable symbol or "-" */
	public void add(String code, String main, String role, String variable)
	{
		Variable v = null;
		for (int i = 0; i < VARIABLES.length; i++)
			if (VARIABLES[i].getSymbol().equals(variable))
				v = VARIABLES[i];
		codes.put(code, new DataHeadingCode(code, main, role, v));
	}

	/** Null when unknown */
	public DataHeadingCode getDataHeadingCode(String code)
	{ return (DataHeadingCode) codes.get(code); }
}
