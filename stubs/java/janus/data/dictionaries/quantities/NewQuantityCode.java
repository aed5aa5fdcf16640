// Stand-in for the core library: a quantity such as CS or DE, equal by code.
package janus.data.dictionaries.quantities;

public class NewQuantityCode
{
	private String code;

	public NewQuantityCode(String code) { this.code = code; }

	public String getCode() { return code; }

	public boolean equals(Object o)
	{ return (o instanceof NewQuantityCode) && code.equals(((NewQuantityCode) o).code); }

	public int hashCode() { return code.hashCode(); }

	public String toString() { return code; }
}
