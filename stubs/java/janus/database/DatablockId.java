// Stand-in for the core library: a datablock of a dataset, equal by class and name.
package janus.database;

public class DatablockId
{
	private String name;

	public DatablockId(String name) { this.name = name; }

	public boolean equals(Object o)
	{ return o != null && o.getClass() == getClass() && name.equals(((DatablockId) o).name); }

	public int hashCode() { return name.hashCode(); }

	public String toString() { return name; }
}
