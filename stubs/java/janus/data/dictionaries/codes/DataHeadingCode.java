// Stand-in for the core library: a data heading such as DATA or EN-ERR, equal by code.
package janus.data.dictionaries.codes;

import janus.data.Variable;

public class DataHeadingCode
{
	private String code;
	private String mainCode;
	private String role;
	private Variable variable;

	DataHeadingCode(String code, String mainCode, String role, Variable variable)
	{
		this.code = code;
		this.mainCode = mainCode;
		this.role = role;
		this.variable = variable;
	}

	public String getCode() { return code; }

	/** The main heading of its group, such as DATA for DATA-ERR */
	public String getMainCode() { return mainCode; }

	/** Its role in the group: VAL, ERR, ERR+, ERR-, MIN, MAX or ERRT */
	public String getRole() { return role; }

	/** The variable of its group, null for a y heading */
	public Variable getVariable() { return variable; }

	public boolean equals(Object o)
	{ return (o instanceof DataHeadingCode) && code.equals(((DataHeadingCode) o).code); }

	public int hashCode() { return code.hashCode(); }

	public String toString() { return code; }
}
