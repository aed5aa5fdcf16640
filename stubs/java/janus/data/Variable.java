// Stand-in for the core library: an independent variable, equal by symbol.
package janus.data;

public class Variable
{
	public static final Variable INCIDENT_ENERGY = new Variable("E", "Incident energy");
	public static final Variable SECONDARY_ENERGY = new Variable("E'", "Secondary energy");
	public static final Variable ANGLE = new Variable("\u03b8", "Angle");

	private String symbol;
	private String name;

	public Variable(String symbol, String name)
	{
		this.symbol = symbol;
		this.name = name;
	}

	public String getSymbol() { return symbol; }
	public String getName() { return name; }

	public boolean equals(Object o)
	{ return (o instanceof Variable) && symbol.equals(((Variable) o).symbol); }

	public int hashCode() { return symbol.hashCode(); }

	public String toString() { return symbol; }
}
