// Stand-in for the core library: a function of independent variables.
package janus.data;

import janus.math.units.Unit;

public interface Function
{
	/** The value at these parameters, in getYUnit(); NaN when it cannot be evaluated */
	double getY(Parameters parameters);

	/** Its variables with the units getY takes them in */
	VariableDimension[] getXVariablesDimensions();

	Unit getYUnit();
}
