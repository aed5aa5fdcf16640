// Stand-in for the core library: the cross section sigma(E) of an ENDF MF3 section, interpolated by its laws.
package janus.database.local.endf;

import janus.data.DataFunction;
import janus.data.Function;
import janus.data.Parameters;
import janus.data.PhysDimension;
import janus.data.Variable;
import janus.data.VariableDimension;
import janus.db.JanisNode;
import janus.math.units.Unit;
import janus.view.plot.PlotProducer;
import janus.view.plot.PlotProperty;
import janus.view.plot.PlotType;
import janus.view.plot.PlottingException;

public class ENDFCrossSection extends JanisNode implements DataFunction, Function, PlotProducer
{
	/** Data id of the cross section node under a reaction datablock */
	public static final String ID = "\u03c3(E)";
	private static final Unit EV = Unit.parse("eV");
	private static final Unit BARN = Unit.parse("b");

	private int za;
	private int mt;
	/** Last point (1-based) of each interpolation range, and its law */
	private int[] nbt;
	private int[] laws;
	/** Energies (eV, ascending) and cross sections (b) */
	double[] energies;
	private double[] sigmas;

	public ENDFCrossSection(int za, int mt, int[] nbt, int[] laws, double[] energies, double[] sigmas)
	{
		this.za = za;
		this.mt = mt;
		this.nbt = nbt;
		this.laws = laws;
		this.energies = energies;
		this.sigmas = sigmas;
	}

	public int getZA() { return za; }
	public int getMT() { return mt; }

	public Object getDataId() { return ID; }

	public Function getFunction() { return this; }

	public double getY(Parameters parameters)
	{ return getY(parameters.getValue(Variable.INCIDENT_ENERGY)); }

	/** sigma in b at e in eV, NaN outside the tabulated range */
	public double getY(double e)
	{
		int n = energies.length;
		if (! (e >= energies[0] && e <= energies[n-1]))
			return Double.NaN;
		int i = 0;
		while (i < n-2 && energies[i+1] <= e)
			i++;
		int law = laws[laws.length-1];
		for (int j = nbt.length-1; j >= 0; j--)
			if (nbt[j] >= i+2)
				law = laws[j];
		return interpolate(law, energies[i], sigmas[i], energies[i+1], sigmas[i+1], e);
	}

	/** ENDF laws: 1 constant, 2 lin-lin, 3 y linear in ln x, 4 ln y linear in x, 5 log-log */
	private static double interpolate(int law, double x1, double y1, double x2, double y2, double x)
	{
		if (x == x1 || x2 == x1 || law == 1)
			return (x == x2)? y2 : y1;
		boolean logX = (law == 3 || law == 5) && x1 > 0;
		boolean logY = (law == 4 || law == 5) && y1 > 0 && y2 > 0;
		double t = logX? Math.log(x/x1)/Math.log(x2/x1) : (x-x1)/(x2-x1);
		return logY? y1*Math.exp(t*Math.log(y2/y1)) : y1 + t*(y2-y1);
	}

	public VariableDimension[] getXVariablesDimensions()
	{ return new VariableDimension[] { new VariableDimension(Variable.INCIDENT_ENERGY, EV) }; }

	public Unit getYUnit() { return BARN; }

	public PlotType getPlotTypeNeeded()
	{ return new PlotType(getXVariablesDimensions(), new PhysDimension("\u03c3", BARN)); }

	public PlotProperty getDefaultPlotProperty() { return new PlotProperty(); }

	public double[][] getPlotPoints(Variable xVariable, Unit xUnit, Unit yUnit) throws PlottingException
	{
		if (! Variable.INCIDENT_ENERGY.equals(xVariable) || ! EV.isHomogeneous(xUnit) || ! BARN.isHomogeneous(yUnit))
			throw new PlottingException("Cannot plot "+ID+" against "+xVariable+" ("+xUnit+") in "+yUnit);
		double xf = 1/xUnit.getBaseCoeff().doubleValue();
		double yf = 1/yUnit.getBaseCoeff().doubleValue();
		double[] x = new double[energies.length];
		double[] y = new double[energies.length];
		for (int i = 0; i < x.length; i++)
		{
			x[i] = energies[i]*xf;
			y[i] = sigmas[i]*yf;
		}
		return new double[][] { x, y, x, x, y, y };
	}

	public String toString() { return "MT"+mt+" "+ID; }
}
