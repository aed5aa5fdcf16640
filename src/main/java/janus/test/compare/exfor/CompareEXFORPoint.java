package janus.test.compare.exfor;

import janus.data.Variable;
import janus.math.units.AbstractValue;
import janus.math.units.EmptyValue;
import janus.math.units.Value;

import java.util.HashMap;
import java.util.Map;

/**
 * One EXFOR point: its X values by variable and its Y value, with their errors
 */
public class CompareEXFORPoint
{
	/** A value with its negative and positive errors, as magnitudes */
	public static class ValueAndErrors
	{
		private AbstractValue val;
		private Value errNeg;
		private Value errPos;

		public ValueAndErrors (AbstractValue val, Value errNeg, Value errPos)
		{
			this.val = val;
			this.errNeg = errNeg;
			this.errPos = errPos;
		}

		/** Never null: an EmptyValue when there is no value */
		public AbstractValue getVal() { return val; }
		public Value getErrNeg() { return errNeg; }
		public Value getErrPos() { return errPos; }
	}

	private static final ValueAndErrors NO_VALUE = new ValueAndErrors(new EmptyValue(), null, null);

	/** Variable -> ValueAndErrors */
	private Map xValues = new HashMap();
	private ValueAndErrors y;

	public CompareEXFORPoint (ValueAndErrors y)
	{ this.y = y; }

	public void setXValueAndErrors(Variable variable, ValueAndErrors x)
	{ xValues.put(variable, x); }

	/** Never null: with an EmptyValue when the point has no value for that variable */
	public ValueAndErrors getXValueAndErrors(Variable variable)
	{
		ValueAndErrors x = (ValueAndErrors) xValues.get(variable);
		return (x == null)? NO_VALUE : x;
	}

	public AbstractValue getXValue(Variable variable) { return getXValueAndErrors(variable).getVal(); }
	public ValueAndErrors getYValueAndErrors() { return y; }
	public AbstractValue getYValue() { return y.getVal(); }
	public Value getYErrorNeg() { return y.getErrNeg(); }
	public Value getYErrorPos() { return y.getErrPos(); }
}
