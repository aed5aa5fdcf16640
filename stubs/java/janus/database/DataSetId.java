// Stand-in for the core library: a dataset (an ENDF library), equal by name.
package janus.database;

public class DataSetId
{
	private String name;

	public DataSetId(String name) { this.name = name; }

	public String getName() { return name; }

	public boolean equals(Object o)
	{ return (o instanceof DataSetId) && name.equals(((DataSetId) o).name); }

	public int hashCode() { return name.hashCode(); }

	public String toString() { return name; }
}
