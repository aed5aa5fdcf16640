// Stand-in for the core library: integral values of a material's ENDF cross sections, library by library.
package janus.database.local.endf;

import janus.database.DataSetId;
import janus.database.endf.ReactionId;
import janus.db.JanisNode;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ENDFMaterialIntegralData extends JanisNode
{
	/** Data id of this node under the GENERAL_INFORMATION datablock */
	public static final String ID = "Integral data";
	/** Thermal energy and lower bound of the resonance integral (eV) */
	private static final double THERMAL = 0.0253, RI_MIN = 0.5;
	/** Integration steps in ln E between two tabulated energies */
	private static final int STEPS = 64;

	/** DataSetId to a Map from Integer MT to ENDFCrossSection */
	private Map libraries = new HashMap();

	public void add(DataSetId library, ENDFCrossSection sigma)
	{
		Map byMT = (Map) libraries.get(library);
		if (byMT == null)
			libraries.put(library, byMT = new HashMap());
		byMT.put(new Integer(sigma.getMT()), sigma);
	}

	/**
	 * One row per listed library (DataSetId, or its name) holding the reaction: library name,
	 * sigma at 0.0253 eV (b), resonance integral of sigma/E from 0.5 eV to the end of the data (b)
	 */
	public List getRows(ReactionId reactionId, List interLibraries)
	{
		List rows = new ArrayList();
		for (Iterator it = interLibraries.iterator(); it.hasNext();)
		{
			DataSetId library = new DataSetId(it.next().toString());
			Map byMT = (Map) libraries.get(library);
			ENDFCrossSection sigma = (byMT == null)? null : (ENDFCrossSection) byMT.get(new Integer(reactionId.getMT()));
			if (sigma != null)
				rows.add(new String[] { library.getName(), format(sigma.getY(THERMAL)), format(resonanceIntegral(sigma)) });
		}
		return rows;
	}

	/** Integral of sigma(E)/E dE = sigma d(ln E), trapezoids in ln E between the tabulated energies */
	private static double resonanceIntegral(ENDFCrossSection sigma)
	{
		double[] e = sigma.energies;
		double sum = 0;
		for (int i = 1; i < e.length; i++)
		{
			double a = Math.max(e[i-1], RI_MIN);
			if (e[i] <= a)
				continue;
			double h = Math.log(e[i]/a)/STEPS;
			double yPrev = sigma.getY(a);
			for (int k = 1; k <= STEPS; k++)
			{
				double y = sigma.getY((k == STEPS)? e[i] : a*Math.exp(k*h));
				sum += 0.5*h*(yPrev+y);
				yPrev = y;
			}
		}
		return sum;
	}

	/** Four significant digits, empty when there is no value */
	private static String format(double v)
	{
		if (Double.isNaN(v))
			return "";
		BigDecimal b = new BigDecimal(v).round(new MathContext(4));
		return b.setScale(Math.max(0, b.scale()-b.precision()+4)).toPlainString();
	}
}
