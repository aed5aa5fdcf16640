// Stand-in for the core library: a datatype, the projectile of the data; equal by code.
package janus.database;

public class DataTypeId
{
	public static final DataTypeId NEUTRON = new DataTypeId("n");

	private String code;

	public DataTypeId(String code) { this.code = code; }

	public String getCode() { return code; }

	public boolean equals(Object o)
	{ return (o instanceof DataTypeId) && code.equals(((DataTypeId) o).code); }

	public int hashCode() { return code.hashCode(); }

	public String toString() { return code; }
}
