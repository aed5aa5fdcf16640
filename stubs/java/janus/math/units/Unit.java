// Stand-in for the core library: a unit, a scale factor over a product of base dimensions.
package janus.math.units;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;

public class Unit
{
	/** Base units, one per dimension: energy, area, solid angle, angle, per cent, arbitrary */
	private static final String[] BASES = { "eV", "b", "sr", "deg", "%", "arb-units" };
	/** Named units: symbol, dimension index, power of ten */
	private static final Object[][] NAMED = {
		{"eV", 0, 0}, {"keV", 0, 3}, {"MeV", 0, 6}, {"b", 1, 0}, {"mb", 1, -3}, {"\u03bcb", 1, -6},
		{"sr", 2, 0}, {"deg", 3, 0}, {"%", 4, 0}, {"arb-units", 5, 0} };

	public static final Unit NO_DIM = new Unit("no-dim", BigDecimal.ONE, new int[BASES.length]);
	public static final Unit PERCENT = parse("%");
	public static final Unit ARBITRARY = parse("arb-units");

	private String symbol;
	private BigDecimal coeff;
	private int[] dims;

	private Unit(String symbol, BigDecimal coeff, int[] dims)
	{
		this.symbol = symbol;
		this.coeff = coeff;
		this.dims = dims;
	}

	/** A unit from named units joined by '/', such as "mb/sr/MeV"; "no-dim" or "" is dimensionless */
	public static Unit parse(String symbol)
	{
		if (symbol.length() == 0 || symbol.equals(NO_DIM.symbol))
			return NO_DIM;
		String[] parts = symbol.split("/");
		BigDecimal coeff = BigDecimal.ONE;
		int[] dims = new int[BASES.length];
		for (int i = 0; i < parts.length; i++)
		{
			Object[] named = null;
			for (int j = 0; j < NAMED.length && named == null; j++)
				if (NAMED[j][0].equals(parts[i]))
					named = NAMED[j];
			if (named == null)
				throw new IllegalArgumentException("Unknown unit ["+parts[i]+"] in ["+symbol+"]");
			int sign = (i == 0)? 1 : -1;
			dims[((Integer) named[1]).intValue()] += sign;
			coeff = coeff.scaleByPowerOfTen(sign*((Integer) named[2]).intValue());
		}
		return new Unit(symbol, coeff, dims);
	}

	public String getSymbol() { return symbol; }

	/** Factor to the base units */
	public BigDecimal getBaseCoeff() { return coeff; }

	public boolean isHomogeneous(Unit u)
	{ return Arrays.equals(dims, u.dims); }

	public boolean isDimensionLess()
	{ return isHomogeneous(NO_DIM); }

	public Unit divide(Unit u)
	{
		int[] d = new int[dims.length];
		for (int i = 0; i < d.length; i++)
			d[i] = dims[i] - u.dims[i];
		return new Unit(symbol+"/("+u.symbol+")", coeff.divide(u.coeff, MathContext.DECIMAL64), d);
	}

	/** The unit of the same dimensions made of base units, such as b/eV for mb/MeV */
	public Unit getUnscaledUnit()
	{
		StringBuffer num = new StringBuffer();
		StringBuffer den = new StringBuffer();
		for (int i = 0; i < dims.length; i++)
			for (int n = 0; n < Math.abs(dims[i]); n++)
				if (dims[i] > 0)
					num.append(num.length() > 0? "*" : "").append(BASES[i]);
				else
					den.append('/').append(BASES[i]);
		if (num.length() == 0)
			num.append(den.length() == 0? NO_DIM.symbol : "1");
		return new Unit(num.append(den).toString(), BigDecimal.ONE, dims);
	}

	public boolean equals(Object o)
	{
		return (o instanceof Unit) && isHomogeneous((Unit) o) && coeff.compareTo(((Unit) o).coeff) == 0;
	}

	public int hashCode()
	{ return Arrays.hashCode(dims)*31 + Double.valueOf(coeff.doubleValue()).hashCode(); }

	public String toString()
	{ return symbol; }
}
