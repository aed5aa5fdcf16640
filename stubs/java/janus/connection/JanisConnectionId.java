// Stand-in for the core library: the id of a connection, equal by label.
package janus.connection;

public class JanisConnectionId
{
	private String label;

	public JanisConnectionId(String label) { this.label = label; }

	public String getLabel() { return label; }

	public boolean equals(Object o)
	{ return (o instanceof JanisConnectionId) && label.equals(((JanisConnectionId) o).label); }

	public int hashCode() { return label.hashCode(); }

	public String toString() { return label; }
}
