// Stand-in for the core library: values of the independent variables of a function.
package janus.data;

import java.util.HashMap;
import java.util.Map;

public class Parameters
{
	private Map values = new HashMap();

	public Parameters(Variable[] variables) {}

	public void setValue(Variable variable, double value)
	{ values.put(variable, new Double(value)); }

	/** The value set for the variable, NaN when none */
	public double getValue(Variable variable)
	{
		Double d = (Double) values.get(variable);
		return (d == null)? Double.NaN : d.doubleValue();
	}
}
