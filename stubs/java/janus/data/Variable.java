// Stand-in for the core library: an independent variable, equal by symbol.
package janus.data;

public class Variable
{
	public static final Variable INCIDENT_ENERGY = new Variable("E");
	public static final Variable SECONDARY_ENERGY = new Variable("E'");
	public static final Variable ANGLE = new Variable("\u03b8");

	private String symbol;

	public Variable(String symbol) { this.symbol = symbol; }

	public String getSymbol() { return symbol; }

	public boolean equals(Object o)
	{ return (o instanceof Variable) && symbol.equals(((Variable) o).symbol); }

	public int hashCode() { return symbol.hashCode(); }

	public String toString() { return symbol; }
}
