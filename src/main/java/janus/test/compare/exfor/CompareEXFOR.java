/*
 * Reads EXFOR subentries typed at the console and, for each data part found, compares its measured
 * y values against ENDF library functions evaluated at the same x values, storing the difference
 * coefficients R, D, F, H and L in a CompareResult. The path runs from compare through
 * handleEXFORReaction to compareWithENDF, which filters libraries, samples them with getENDFPoints
 * and reduces the values in computeDifferenceCoeffs. compareWithEXFOR can also list other EXFOR
 * data parts whose x ranges overlap, for plotting only. The options, output, connections, search
 * helper and dictionary provider are set once in the constructor and shared by every call. The
 * class is also the listener that EXFORtoENDF reports its progress to.
 */
package janus.test.compare.exfor;

import janus.Versions;
import janus.connection.JanisConnectionException;
import janus.connection.JanisConnectionId;
import janus.connection.JanisReadConnection;
import janus.connection.pool.JanisConnectionsPool;
import janus.connection.pool.JanisReadConnections;
import janus.data.Data;
import janus.data.DataFunction;
import janus.data.Function;
import janus.data.Parameters;
import janus.data.Variable;
import janus.data.VariableDimension;
import janus.data.dictionaries.ArcDicProvider;
import janus.data.dictionaries.ArcDicResourceProvider;
import janus.database.DataSetId;
import janus.database.exfor.EXFOR_SearchParameters;
import janus.database.exfor.EXFOR_SearchResult;
import janus.database.exfor.EXFOR_SearchResults;
import janus.db.AbsoluteRefs;
import janus.db.JanisNode;
import janus.db.RelativesRefs;
import janus.format.exfor.EXFOR_Exception;
import janus.format.exfor.data.EXFOR_Data;
import janus.format.exfor.data.EXFOR_DataId;
import janus.format.exfor.data.EXFOR_DataPart;
import janus.format.exfor.data.EXFOR_DataVariables;
import janus.format.exfor.data.reaction.EXFOR_Reaction;
import janus.math.DoubleRange;
import janus.math.JMath;
import janus.math.units.AbstractValue;
import janus.math.units.Unit;
import janus.math.units.Value;
import janus.math.units.ValueRange;
import janus.test.compare.CompareOptions;
import janus.test.compare.CompareResult;
import janus.test.compare.CompareThreadOutput;
import janus.test.compare.CompareThreadOutputConsole;
import janus.test.compare.DataDimensions;
import janus.view.plot.PlotProducer;
import janus.view.plot.PlottingException;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.nea.settings.FactorySettings;
import org.nea.settings.MediaSettings;
import org.nea.settings.PersistentSettings;
import org.nea.settings.Settings;
import org.nea.tools.Stats;

/**
 * Compare EXFOR data with ENDF data and with other EXFOR data
 */
public class CompareEXFOR 
       implements CompareListener
{
	/** Options */
	private CompareOptions compareOptions;
	/** Output interface */
	private CompareThreadOutput output;
	/** Connections */
	private JanisReadConnections connections;
	/** Helper for EXFOR searches */
	private EXFORSearchHelper exforSearchHelper;
	/** ENDF dictionaries provider */
	private ArcDicProvider dicProvider;

	/**
	 * Create {@link CompareEXFOR} object
	 * @param compareOptions options
	 * @param output checking output interface
	 * @param connections connections
	 */
	public CompareEXFOR (CompareOptions compareOptions, CompareThreadOutput output, JanisReadConnections connections)
	{
		// All fields are assigned here and never replaced, so one instance can process many data
		// parts in turn; the search helper writes to the same output as this class.
		this.compareOptions = compareOptions;
		this.output = output;
		this.connections = connections;
		this.exforSearchHelper = new EXFORSearchHelper(connections, output);
		// The dictionary provider is the shared resource instance, handed to each EXFORtoENDF
		// built in compareWithENDF.
		this.dicProvider = ArcDicResourceProvider.INSTANCE;
	}

	/**
	 * Start the checking
	 * @param args command line arguments
	 */
	public static void main (String[] args)
	{
		try
		{
			// Settings form a chain: persistent file, then media, then factory defaults, and only
			// the head of the chain is installed globally.
			FactorySettings factorySettings = new FactorySettings("janis_default_settings");
			MediaSettings mediaSettings = new MediaSettings();
			PersistentSettings persistentSettings = new PersistentSettings(
								"janis_"+Versions.getVersionSettings()+"_settings.txt");
			persistentSettings.setSuccessor(mediaSettings);
			mediaSettings.setSuccessor(factorySettings);
			Settings.initialize(persistentSettings);
	
			// Only the ENDF comparison is enabled here, with one thread and 1024x768 plots.
			CompareOptions options = new CompareOptions();
			options.setCompareWithENDF(true);
			options.setCompareWithEXFOR(false);
			options.setNbThreads(1);
			options.setPlotsWidth(1024);
			options.setPlotsHeight(768);
			String connLabel = "Local";
			// The pool must be loaded from settings before the "Local" label can be resolved; an
			// unknown label ends the process with status -1.
			JanisConnectionsPool.getInstance().initFromSettings(true);
			JanisConnectionId connId = JanisConnectionsPool.getInstance().getConnectionId(connLabel);
			if (connId == null)
			{
				System.err.println("No connection labeled ["+connLabel+"]");
				System.exit(-1);
			}
			// The connection is opened before it is fetched from the pool, and it is used only for
			// the subentry search below.
			JanisConnectionsPool.connect(connId, false);
			JanisReadConnection conn =
				JanisConnectionsPool.getInstance().getConnection(connId);
			CompareThreadOutput output = new CompareThreadOutputConsole();
			// The whole pool, not just conn, is passed as the connections source, so ENDF and
			// EXFOR lookups can reach any connection it holds.
			CompareEXFOR compareEXFOR = new CompareEXFOR(options, output,
										JanisConnectionsPool.getInstance());
			LineNumberReader consoleReader = new LineNumberReader(new InputStreamReader(System.in));
			for(boolean more=true;more;)
			{
				// Get the accession and the subaccesssion
				System.out.print("Subentry (or STOP)> ");
				String subentryStr = consoleReader.readLine();
				if (subentryStr.equalsIgnoreCase("STOP"))
					break;
				// Input must be "accession.subaccession": "12345.002" gives accStr "12345" and
				// subacc 2, since parseInt drops leading zeros; a missing dot or a non-numeric
				// tail reprompts.
				int iDot = subentryStr.indexOf('.');
				if (iDot < 0)
				{
					System.out.println();
					System.err.println("Bad subentry");
					continue;
				}
				String accStr = subentryStr.substring(0, iDot);
				String subaccStr = subentryStr.substring(iDot+1);
				int subacc;
				try
				{
					subacc = Integer.parseInt(subaccStr);
				}
				catch (NumberFormatException e)
				{
					System.out.println();
					System.err.println("Bad subentry");
					continue;
				}
	
				// Build the search parameters for this subentry
				EXFOR_SearchParameters searchParameters =
					new EXFOR_SearchParameters();
				// The accession is added as a pattern and the subaccession as an exact point, so
				// one line can match several data sets.
				searchParameters.getAccessionNumberCriteria().addPattern(accStr);
				searchParameters.getSubaccessionNumberCriteria().addPoint(subacc);
	
				// Perform the search and process each data part found
				Set alreadyDone = new HashSet();
				EXFOR_SearchResults searchResults =
					(EXFOR_SearchResults) conn.search(searchParameters);
				for(;searchResults.hasNext();)
				{
					EXFOR_SearchResult searchResult =
						(EXFOR_SearchResult) searchResults.next();
					EXFOR_DataId exforDataId =
						(EXFOR_DataId) searchResult.getValueAt(0);
					if (alreadyDone.contains(exforDataId))
						continue;
					alreadyDone.add(exforDataId);
					output.checkerMessage(exforDataId.toString());
					
					RelativesRefs relRefs = searchResult.getRelativesRefs();
					if (relRefs == null)	// should not occur, but ...
						continue;
					// The relative references from the result are laid over absolute references
					// rooted at this connection to locate the node.
					AbsoluteRefs absRefs = new AbsoluteRefs(connId);
					absRefs = absRefs.overwriteWith(relRefs);
					JanisNode node = conn.getJanisNode(absRefs);
					if (! (node instanceof EXFOR_Data))
						System.err.println(node.getClass().toString());
					EXFOR_Data exforData = (EXFOR_Data) node;
					Data[] dataParts = exforData.getDatas();
					// Each data part is compared on its own; a null result, when no described
					// reaction is found, is not reported.
					for (int i = 0; i < dataParts.length; i++)
					{
						output.checkerMessage(dataParts[i].getDataId().toString());
						CompareResult r = compareEXFOR.compare(
								(EXFOR_DataPart) dataParts[i]);
						if (r != null)
							output.compareResult(r);
					}
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace(System.err);
		}
	}

	/**
	 * Compare an EXFOR data part, for its described reaction,
	 * with ENDF and other EXFOR data
	 */
	public CompareResult compare (EXFOR_DataPart exforDataPart)
	{
		// Check the described reaction
		EXFOR_DataVariables.HeadingsGroup yGroup =
			exforDataPart.getYHeadingsGroup();
		// The reaction is looked up on the parent data through the y headings group of this part;
		// without it the part is skipped with a message and null is returned.
		EXFOR_Reaction reaction =
			exforDataPart.getParentEXFOR_Data().getDescribedReaction(yGroup);
		if (reaction == null)
		{
			output.checkerMessage("Cannot find described reaction",
								  "yGroup: "+yGroup.toString());
			return null;
		}

		// Let's go
		CompareResult result = null;
		try
		{
			// If setMainPlotProducer throws PlottingException, result is already assigned and is
			// still returned, but without its plot x axis.
			result = handleEXFORReaction(exforDataPart, reaction);
			result.setMainPlotProducer(exforDataPart);
			result.setPlotXAxisVariable(exforDataPart.getPlotTypeNeeded().getPreferedXVariable());
		}
		catch (EXFOR_Exception e)
		{
			output.checkerException ("Cannot compare reaction ["+
					yGroup.toString()+"]", e);
		}
		catch (PlottingException e)
		{
			output.checkerException ("Cannot plot reaction ["+
				yGroup.toString()+"]", e);
		}
		
		return result;
	}

	/**
	 * Handle EXFOR Reaction
	 */
	private CompareResult handleEXFORReaction (EXFOR_DataPart exforDataPart, EXFOR_Reaction reaction)
						throws EXFOR_Exception
	{
		// The result is keyed by the parent data id, so all parts of one data set share the same
		// id in their results.
		EXFOR_DataId mainExforDataId = exforDataPart.getParentEXFOR_Data().getEXFOR_DataId();
		EXFOR_DataVariables.HeadingsGroup yGroup =
			exforDataPart.getYHeadingsGroup();
		CompareResult compareResult = new CompareResult(mainExforDataId);
		compareResult.setPlotSubtitle(reaction.getExforString());

		// Get the exfor points
		CompareEXFORPoints exforPoints = CompareEXFORPoints.getEXFORPoints(exforDataPart);
		int nbPoints = exforPoints.getNbPointsTotal();
		// With no comparable points, the result is returned with a subtitle but no comparison
		// entries.
		if (nbPoints <= 0)
		{
			output.checkerMessage("No points comparable",
				mainExforDataId.toShortString()+" "+
				yGroup.toString());
			return compareResult;
		}
		// Real comparisons :

		// With ENDF
		if (compareOptions.isCompareWithENDF())
			compareWithENDF (compareResult, exforDataPart, reaction, exforPoints);

		// With other EXFOR data (basically from same reaction)
		if (compareOptions.isCompareWithEXFOR())
			compareWithEXFOR (compareResult, mainExforDataId, reaction, exforPoints);

		return compareResult;
	}


	// For CompareListener : logs in output
	public void onCompareMessage(String message)
	{ output.checkerMessage("EXFOR->ENDF", message); }
	/**
	 * Errors are logged exactly like messages, under the same label; new-data and done events are
	 * ignored.
	 */
	public void onCompareError(String message)
	{ output.checkerMessage("EXFOR->ENDF", message); }
	public void onCompareNewData(String message) {}
	public void onCompareDone() {}
	

	/**
	 * Get ENDF data and compare with EXFOR
	 */
	private void compareWithENDF (CompareResult compareResult,
			EXFOR_DataPart exforDataPart, EXFOR_Reaction reaction,
			CompareEXFORPoints exforPoints)
	{
		// Get the comparable ENDF data
		EXFORtoENDF exforToENDF =
			new EXFORtoENDF (connections, dicProvider, this);
		Map endfDataMap;
		// The map has DataSetId keys and DataFunction values, as the casts further on require.
		try
		{ endfDataMap = exforToENDF.getComparableENDFData(exforDataPart, reaction); }
		catch (EXFORtoENDF.CannotCompareException e)
		{
			output.checkerMessage(e.getMessageType(), e.getMessageDetail());
			return;
		}
		catch (JanisConnectionException e)
		{
			output.checkerException("Cannot get ENDF data", e);
			return;
		}
		if (endfDataMap.size() <= 0)
		{
			output.checkerMessage("No available ENDF data", reaction.getExforString());
			return;
		}

		// Compare the main dimensions
		DataDimensions dataDimensions =
			DataDimensions.getFromEXFOR(exforPoints);
		Unit yUnit = dataDimensions.getYUnit();
		// Libraries whose dimensions do not match the EXFOR dimensions are dropped, each with its
		// reason logged.
		endfDataMap = retainCompatibleENDFData(endfDataMap, dataDimensions);
		if (endfDataMap.size() <= 0)
		{
			output.checkerMessage("No comparable ENDF data", reaction.getExforString());
			return;
		}

		// Log ENDF data availability only ?
		if (compareOptions.isLogDataAvailabilityOnly())
			return;

		// Real comparisons :

		// Get the EXFOR value points
		CompareEXFORPoint[] exforPointsArray = (CompareEXFORPoint[])
			exforPoints.getPoints().toArray(new CompareEXFORPoint[0]);
		double[] tmpExforYs = new double[exforPointsArray.length];
		double[] tmpDeltaExforYs = new double[exforPointsArray.length];
		CompareEXFORPoint[] tmpKeptPoints = new CompareEXFORPoint[exforPointsArray.length];
		int iTmp = 0;
		for (int i = 0; i < exforPointsArray.length; i++)
		{
			AbstractValue av = exforPointsArray[i].getYValue();
			// Empty and range y values are skipped, so exforYs, deltaExforYs and keptPoints hold only
			// the kept points, in their original order.
			if (av.isEmpty() || av.isRange()) continue;
			tmpKeptPoints[iTmp] = exforPointsArray[i];
			tmpExforYs[iTmp] = exforPointsArray[i].getYValue().getValue().
										doubleValue(yUnit);
			// Uncertainty, only when symmetric
			Value errorNeg = exforPointsArray[i].getYErrorNeg();
			Value errorPos = exforPointsArray[i].getYErrorPos();
			Value error = (errorNeg != null && errorPos != null &&
				errorNeg.compareTo(errorPos) == 0)? errorNeg : null;
			// No usable error gives NaN. An error whose unit matches neither the y unit nor
			// percent leaves the array default 0.0. The H and L terms skip both cases, because
			// their abs(...) > 0 tests fail.
			if (error == null)
				tmpDeltaExforYs[iTmp] = Double.NaN;
			else if (error.getUnit().isHomogeneous(yUnit))
				tmpDeltaExforYs[iTmp] = error.doubleValue(yUnit);
			else if (error.getUnit().isHomogeneous(Unit.PERCENT))
				tmpDeltaExforYs[iTmp] = error.doubleValue(Unit.PERCENT)/100. *
										tmpExforYs[iTmp];
			++iTmp;
		}
		// The arrays are trimmed to the iTmp kept points, so the same index refers to the same
		// point in all three arrays.
		double[] exforYs = new double[iTmp];
		double[] deltaExforYs = new double[iTmp];
		System.arraycopy(tmpExforYs, 0, exforYs, 0, iTmp);
		System.arraycopy(tmpDeltaExforYs, 0, deltaExforYs, 0, iTmp);
		CompareEXFORPoint[] keptPoints = new CompareEXFORPoint[iTmp];
		System.arraycopy(tmpKeptPoints, 0, keptPoints, 0, iTmp);

		// Build an array of ENDF points, NaN if not comparable
		int nbPointsTotal = exforPointsArray.length;
		int nbPointsKept = iTmp;
		compareResult.setCoeffCoverage((double)nbPointsKept/nbPointsTotal);
		// One row per ENDF library, one column per kept EXFOR point; getENDFPoints leaves NaN where
		// the library cannot be evaluated.
		double[][] endfAllYs =
			new double[endfDataMap.size()][keptPoints.length];
		String[] endfLibNames = new String[endfDataMap.size()];
		DataFunction[] endfDataFunctions = new DataFunction[endfDataMap.size()];
		// iLib follows the map's iteration order, so names, functions and rows of endfAllYs share
		// the same index.
		int iLib = 0;
		for (Iterator it = endfDataMap.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			DataSetId datasetId = (DataSetId) entry.getKey();
			endfLibNames[iLib] = datasetId.getName();
			endfDataFunctions[iLib] = (DataFunction) entry.getValue();
			endfAllYs[iLib] = getENDFPoints(endfDataFunctions[iLib],
									keptPoints, dataDimensions);
			++iLib;
		}

		// For each difference coeff, store in compareResult
		boolean[] atLeastOnePointCompared =
			computeDifferenceCoeffs(compareResult, exforYs, deltaExforYs,
									endfAllYs);

		// Add other libraries plot producers in compareResult for plots
		for (int i = 0; i < atLeastOnePointCompared.length; i++)
		{
			// A library is plotted only if it gave at least one value and its data function can
			// produce plots.
			if (atLeastOnePointCompared[i] &&
				endfDataFunctions[i].isProducer(PlotProducer.class))
			{
				compareResult.addOtherPlotProducer(
					endfLibNames[i],
					(PlotProducer) endfDataFunctions[i]);
			}
		}
	}

	/**
	 * Compute and store in compareResult all differences between EXFOR and ENDF points
	 */
	private boolean[] computeDifferenceCoeffs (CompareResult compareResult,
		double[] exforYs, double[] deltaExforYs, double[][] endfAllYs)
	{
		// Compute the mean points for ENDF
		int nbPoints = endfAllYs[0].length;
		int nbEndfLibs = endfAllYs.length;
		boolean[] atLeastOnePointCompared = new boolean[nbEndfLibs];
		Arrays.fill(atLeastOnePointCompared, false);
		double[] endfYs = new double[nbPoints];
		for (int iPoint = 0; iPoint < nbPoints; iPoint++)
		{
			double exforY = exforYs[iPoint];
			// t collects the value of every library at this point, NaN included, and its mean is
			// the reference ENDF value for the point.
			double[] t = new double[nbEndfLibs];
			for (int iLib = 0; iLib < nbEndfLibs; iLib++)
			{
				t[iLib] = endfAllYs[iLib][iPoint];
				if (! Double.isNaN(t[iLib]))
					atLeastOnePointCompared[iLib] = true;
			}

			double endfY = Stats.mean(t);

			endfYs[iPoint] = endfY;
		}

		// Compute the various difference coefficients
		compareResult.addNewComparisonResult("R",
			computeDifferenceCoeffR(nbPoints, exforYs, endfYs));
		compareResult.addNewComparisonResult("D",
			computeDifferenceCoeffD(nbPoints, exforYs, endfYs));
		compareResult.addNewComparisonResult("F",
			computeDifferenceCoeffF(nbPoints, exforYs, endfYs));
		compareResult.addNewComparisonResult("H",
			computeDifferenceCoeffH(nbPoints, exforYs, deltaExforYs, endfYs));
		compareResult.addNewComparisonResult("L",
			computeDifferenceCoeffL(nbPoints, exforYs, deltaExforYs, endfYs));

		return atLeastOnePointCompared;
	}

	/**
	 * R is the mean ratio ENDF/EXFOR over points where both values are non-zero, so exfor 2 and
	 * endf 3 give a term of 1.5. Other points stay NaN.
	 */
	private double computeDifferenceCoeffR (int nbPoints, double[] exforYs, double[] endfYs)
	{
		double[] terms = new double[nbPoints];
		Arrays.fill(terms, Double.NaN);
		for (int i = 0; i < nbPoints; i++)
		{
			if (Math.abs(exforYs[i]) > 0 && Math.abs(endfYs[i]) > 0)
				terms[i] = endfYs[i]/exforYs[i];
		}

		return Stats.mean(terms);
	}
	/**
	 * D is the mean relative absolute difference: exfor 4 and endf 3 give 0.25. Points where exfor
	 * is zero stay NaN.
	 */
	private double computeDifferenceCoeffD (int nbPoints, double[] exforYs, double[] endfYs)
	{
		double[] terms = new double[nbPoints];
		Arrays.fill(terms, Double.NaN);
		for (int i = 0; i < nbPoints; i++)
		{
			if (Math.abs(exforYs[i]) > 0)
				terms[i] = Math.abs((exforYs[i]-endfYs[i])/exforYs[i]);
		}

		return Stats.mean(terms);
	}
	/**
	 * H is the root mean square of the deviation in units of the EXFOR uncertainty: exfor 10, endf
	 * 12 and delta 1 give a term of 4. A NaN or zero delta leaves the term NaN.
	 */
	private double computeDifferenceCoeffH (int nbPoints, double[] exforYs,
		double[] deltaExforYs, double[] endfYs)
	{
		double[] terms = new double[nbPoints];
		Arrays.fill(terms, Double.NaN);
		for (int i = 0; i < nbPoints; i++)
		{
			if (Math.abs(deltaExforYs[i]) > 0)
				terms[i] = JMath.sqr((exforYs[i]-endfYs[i])/deltaExforYs[i]);
		}

		return Math.sqrt(Stats.mean(terms));
	}
	/**
	 * F works in log10: exfor 10 and endf 100 give a term of 1, and 10^sqrt(1) = 10, a typical
	 * multiplicative factor. Both values must be positive.
	 */
	private double computeDifferenceCoeffF (int nbPoints, double[] exforYs, double[] endfYs)
	{
		// Only in log
		double[] terms = new double[nbPoints];
		Arrays.fill(terms, Double.NaN);
		for (int i = 0; i < nbPoints; i++)
		{
			if (exforYs[i] > 0 && endfYs[i] > 0)	// log !
				terms[i] = JMath.sqr(JMath.log10(exforYs[i])-JMath.log10(endfYs[i]));
		}

		return JMath.pow10(Math.sqrt(Stats.mean(terms)));
	}
	/**
	 * L is the square root of a weighted mean of squared relative deviations, with weights
	 * (endf/delta)^2. One point with endf 10, exfor 8 and delta 1 gives num 4 and denom 100, so L
	 * = 0.2. A zero denominator gives NaN.
	 */
	private double computeDifferenceCoeffL (int nbPoints, double[] exforYs,
		double[] deltaExforYs, double[] endfYs)
	{
		double[] nums = new double[nbPoints];
		double[] denoms = new double[nbPoints];
		Arrays.fill(nums, Double.NaN);
		Arrays.fill(denoms, Double.NaN);
		for (int i = 0; i < nbPoints; i++)
		{
			if (Math.abs(deltaExforYs[i]) > 0 && Math.abs(endfYs[i]) > 0)
			{
				nums[i] = JMath.sqr(endfYs[i]/deltaExforYs[i])*
						  JMath.sqr((endfYs[i]-exforYs[i])/endfYs[i]);
				denoms[i] = JMath.sqr(endfYs[i]/deltaExforYs[i]);
			}
		}

		double num = Stats.mean(nums);
		double denom = Stats.mean(denoms);
		if (Math.abs(denom) > 0)
			return Math.sqrt (num/denom);
		else
			return Double.NaN;
	}

	/**
	 * Returns one value per EXFOR point, in the EXFOR y unit, by evaluating the ENDF function at
	 * that point's x values.
	 */
	private double[] getENDFPoints(DataFunction endfDataFunction,
							CompareEXFORPoint[] exforPointsArray,
							DataDimensions dataDimensions)
	{
		// Retrieve properties from ENDF data
		Function endfFunction = endfDataFunction.getFunction();
		DataDimensions endfDataDimensions =
			DataDimensions.getFromENDF(endfDataFunction);

		// ENDF value points
		double[] endfYs = new double[exforPointsArray.length];
		Arrays.fill(endfYs, Double.NaN);

		// Global y factor such as yEndf[i] *= factor
		Unit yCoeffUnit = endfDataDimensions.getYUnit().
							divide(dataDimensions.getYUnit());
		// If the units are not commensurable, the whole row comes back as NaN.
		if (! yCoeffUnit.isDimensionLess())
		{
			return endfYs;
		}
		double yCoeff = yCoeffUnit.getBaseCoeff().doubleValue();

		// Get the endf point values, at that exfor x points
		for (int iPoint = 0; iPoint < exforPointsArray.length; iPoint++)
		{
			CompareEXFORPoint exforPoint = exforPointsArray[iPoint];

			// Build the enfd parameters
			Parameters endfParams = buildENDFParameters(
					exforPoint,
					endfDataDimensions.getXVariablesDimensions());
			if (endfParams == null)
				continue;

			// Get the ENDF value corresponding to the (EXFOR) x variable values
			double endfYValue = endfFunction.getY(endfParams);
			if (Double.isNaN(endfYValue))
				continue;

			// Store
			double endfY = endfYValue * yCoeff;
			endfYs[iPoint] = endfY;
		}

		return endfYs;
	}

	/**
	 * Retain ENDF data compatible with the EXFOR dimensions
	 */
	private Map retainCompatibleENDFData (Map endfDataMap,
				DataDimensions dataDimensions)
	{
		// A new map is built, so the caller's map is not changed; isCompatible fills sbReason for
		// each rejected library.
		Map endfComparableDataMap = new HashMap();
		for (Iterator it = endfDataMap.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			DataSetId datasetId = (DataSetId) entry.getKey();
			DataFunction endfDataFunction = (DataFunction) entry.getValue();
			DataDimensions endfDataDimensions =
				DataDimensions.getFromENDF(endfDataFunction);
			StringBuffer sbReason = new StringBuffer();
			boolean compatible = dataDimensions.isCompatible(endfDataDimensions,
										sbReason, "EXFOR", "ENDF");
			if (compatible)
				endfComparableDataMap.put(datasetId, endfDataFunction);
			else
				output.checkerMessage(sbReason.toString());
		}

		return endfComparableDataMap;
	}

	/**
	 * Get the EXFOR x values of a variable, in the given ENDF unit
	 */
	private double[] getExforXValues(CompareEXFORPoint[] exforPointsArray,
							Variable variable, Unit endfXUnit)
	{
		// Points with an empty or range x value keep the array default of 0.0, not NaN.
		double[] result = new double[exforPointsArray.length];
		for (int iPoint = 0; iPoint < exforPointsArray.length; iPoint++)
		{
			CompareEXFORPoint exforPoint = exforPointsArray[iPoint];
			AbstractValue exforXValue = exforPoint.getXValue(variable);
			if (! exforXValue.isEmpty() && ! exforXValue.isRange())
			{
				Value exforXValueSimple = (Value) exforXValue;
				result[iPoint] = exforXValueSimple.doubleValue(endfXUnit);
			}
		}
		return result;
	}

	/**
	 * Compute the EXFOR x ranges (in log10 if asked), one per variable
	 */
	private DoubleRange[] computeExforXRanges(CompareEXFORPoint[] exforPointsArray,
							Variable[] variables, Unit[] endfXUnits, boolean log)
	{
		// One range builder per variable. In log mode the log10 of the absolute value is added and
		// zeros are skipped.
		DoubleRange.Builder[] builders = new DoubleRange.Builder[variables.length];
		for (int i = 0; i < variables.length; i++)
		{
			builders[i] = new DoubleRange.Builder();
			double[] xValues = getExforXValues(exforPointsArray, variables[i], endfXUnits[i]);
			for (int iPoint = 0; iPoint < xValues.length; iPoint++)
			{
				if (Double.isNaN(xValues[iPoint]))
					continue;
				double exforX = xValues[iPoint];
				if (log)
				{
					if (Math.abs(exforX) > 0)
						builders[i].addInRange(JMath.log10(Math.abs(exforX)));
				}
				else
					builders[i].addInRange(exforX);
			}
		}

		DoubleRange[] exforXRanges = new DoubleRange[variables.length];
		for (int i = 0; i < variables.length; i++)
			exforXRanges[i] = builders[i].getResult();
		return exforXRanges;
	}

	/**
	 * Compute the EXFOR y range (in log10 if asked)
	 */
	private DoubleRange computeExforYRange(CompareEXFORPoint[] exforPointsArray,
							Unit endfYUnit, boolean log)
	{
		// A range y value adds both of its bounds and a single value adds itself; values whose
		// unit is not homogeneous with the ENDF unit are skipped, as are zeros in log mode.
		DoubleRange.Builder builder = new DoubleRange.Builder();
		for (int iPoint = 0; iPoint < exforPointsArray.length; iPoint++)
		{
			CompareEXFORPoint exforPoint = exforPointsArray[iPoint];
			AbstractValue exforYValue = exforPoint.getYValue();
			if (exforYValue.isEmpty())
				continue;
			double exforYMin;
			double exforYMax;
			if (exforYValue.isRange())
			{
				ValueRange vr = exforYValue.getRange();
				if (! endfYUnit.isHomogeneous(vr.getMin().getUnit()) ||
					! endfYUnit.isHomogeneous(vr.getMax().getUnit()))
					continue;
				exforYMin = vr.getMin().doubleValue(endfYUnit);
				exforYMax = vr.getMax().doubleValue(endfYUnit);
			}
			else
			{
				Value v = exforYValue.getValue();
				if (! endfYUnit.isHomogeneous(v.getUnit()))
					continue;
				exforYMin = exforYMax = v.doubleValue(endfYUnit);
			}
			if (log)
			{
				if (Math.abs(exforYMin) > 0)
					builder.addInRange(JMath.log10(exforYMin));
				if (Math.abs(exforYMax) > 0)
					builder.addInRange(JMath.log10(exforYMax));
			}
			else
			{
				builder.addInRange(exforYMin);
				builder.addInRange(exforYMax);
			}
		}
		return builder.getResult();
	}

	/**
	 * Choose a log scale when the values span enough decades,
	 * or are concentrated in the lowest or highest third of their range
	 */
	private boolean chooseLog(double[] t)
	{
		DoubleRange.Builder builder = new DoubleRange.Builder();
		for (int i = 0; i < t.length; i++)
		{
			if (! Double.isNaN(t[i]))
				builder.addInRange(t[i]);
		}
		DoubleRange dr = builder.getResult();
		double min = dr.getMin();
		double max = dr.getMax();
		// The spread in decades uses the absolute extremes: 0.5 and 50 give 2 decades. Below 0.2
		// decades, a ratio under about 1.58, a linear scale is kept.
		double aMin = Math.min(Math.abs(min), Math.abs(max));
		double aMax = Math.max(Math.abs(min), Math.abs(max));
		double nbDecads = JMath.log10(aMax) - JMath.log10(aMin);
		if (nbDecads < 0.2)
			return false;
		// With fewer than five values only the decade span decides, and a log scale needs more
		// than 2 decades.
		if (t.length < 5)
			return nbDecads > 2.;

		// The cuts split [min, max] into thirds: min 0 and max 9 give 3 and 6, and the counts
		// compare how many values fall in each part.
		double cut1 = min + (max-min)/3.;
		double cut2 = min + 2.*(max-min)/3.;
		int count1 = Stats.nbValuesLessThan(t, cut1);
		int count2 = Stats.nbValuesLessThan(t, cut2) - count1;
		int count3 = Stats.nbNonNaN(t) - count2;
		return count1 > count2 + count3 || count3 > count1 + count2;
	}

	/**
	 * Build the ENDF parameters from the EXFOR point x values,
	 * or null if a variable has no single homogeneous value
	 */
	private Parameters buildENDFParameters(CompareEXFORPoint exforPoint,
							VariableDimension[] variablesDimensions)
	{
		// The parameters cover the ENDF x variables in the order given, so the ENDF function
		// receives values in its own units.
		Variable[] variables = new Variable[variablesDimensions.length];
		for (int i = 0; i < variablesDimensions.length; i++)
			variables[i] = variablesDimensions[i].getVariable();
		Parameters endfParams = new Parameters(variables);
		boolean allVariableFixed = true;
		for (int i = 0; i < variablesDimensions.length; i++)
		{
			Variable endfVar = variablesDimensions[i].getVariable();
			AbstractValue exforVal = exforPoint.getXValue(endfVar);
			// An empty value, a range, a value that is not a plain Value, or a unit that does not
			// match ends the loop, and the method returns null for the whole point.
			if (exforVal.isEmpty())
			{
				allVariableFixed = false;
				break;
			}
			if (exforVal.isRange())
			{
				allVariableFixed = false;
				break;
			}
			if (! (exforVal instanceof Value))
			{
				allVariableFixed = false;
				break;
			}
			Value exforValPoint = (Value) exforVal;
			Unit unit = variablesDimensions[i].getUnit();
			if (! exforValPoint.getUnit().isHomogeneous(unit))
			{
				allVariableFixed = false;
				break;
			}
			double x4VariableValue = exforValPoint.doubleValue(unit);
			endfParams.setValue(endfVar, x4VariableValue);
		}
		if (! allVariableFixed)
			return null;
		return endfParams;
	}

	/** Values equally spaced in log over the range */
	private double[] logSpacedValues(DoubleRange dr, int nbValues)
	{
		// The range must have positive bounds and nbValues must be at least 2: min 1, max 100 and
		// 3 values give 1, 10 and 100.
		double lnMin = Math.log(dr.getMin());
		double lnMax = Math.log(dr.getMax());
		double lnLength = lnMax - lnMin;
		double lnStep = lnLength / (nbValues-1);
		double[] result = new double[nbValues];
		for (int i = 0; i < result.length; i++)
			result[i] = Math.exp(lnMin + i*lnStep);
		return result;
	}

	/** Values equally spaced over the range */
	private double[] linSpacedValues(DoubleRange dr, int nbValues)
	{
		// min 0, max 10 and 3 values give 0, 5 and 10; nbValues must be at least 2.
		double min = dr.getMin();
		double max = dr.getMax();
		double length = max - min;
		double step = length / (nbValues-1);
		double[] result = new double[nbValues];
		for (int i = 0; i < result.length; i++)
			result[i] = min + i*step;
		return result;
	}

	/** Convert point to range distance */
	private double computeDiffPointToRange(double p, DoubleRange dr)
	{
		// Inside the range the distance is 0; outside it is the gap to the nearer bound: p 7 in
		// [2, 5] gives 2.
		if (dr.isInRange(p))
			return 0.;

		double diff1 = Math.abs(p-dr.getMin());
		double diff2 = Math.abs(p-dr.getMax());

		return Math.min(diff1, diff2);
	}

	/** Convert point to range ratio */
	private double computeRatioPointToRange(double p, DoubleRange dr)
	{
		// Inside the range the result is 1; outside it is the ratio to whichever bound gives a
		// ratio nearer 1: p 10 in [2, 5] gives ratios 5 and 2, so 2 is returned.
		if (dr.isInRange(p))
			return 1.;

		double ratio1 = Math.abs(p/dr.getMin());
		double ratio2 = Math.abs(p/dr.getMax());
		double ecart1 = Math.abs(ratio1-1);
		double ecart2 = Math.abs(ratio2-1);

		return (ecart1 > ecart2)? ratio2 : ratio1;
	}


	/**
	 * Compare with other EXFOR data from same reaction
	 * @param compareResult comparison results structure
	 * @param mainExforDataId id of the compared EXFOR data
	 * @param reaction described reaction
	 * @param mainPoints points of the compared EXFOR data
	 */
	private void compareWithEXFOR (CompareResult compareResult,
			EXFOR_DataId mainExforDataId,
			EXFOR_Reaction reaction, CompareEXFORPoints mainPoints)
	{
		// Get the other EXFOR data
		Map exforDataMap = exforSearchHelper.getEXFORData(reaction);
		// The compared data set itself is removed, so it is never matched against its own parts.
		exforDataMap.remove(mainExforDataId);
		if (exforDataMap.size() <= 0)
		{
			output.checkerMessage("No available EXFOR data", reaction.getExforString());
			return;
		}

		// Check compatibility
		DataDimensions mainDimensions = DataDimensions.getFromEXFOR(mainPoints);
		List exforComparableDataPartList = 
				retainCompatibleEXFORData(exforDataMap, mainDimensions, mainExforDataId);
		if (exforComparableDataPartList.size() <= 0)
		{
			output.checkerMessage("No comparable EXFOR data", reaction.getExforString());
			return;
		}

		// Compare each one
		for (Iterator it = exforComparableDataPartList.iterator(); it.hasNext();)
		{
			EXFOR_DataPart exforDataPart = (EXFOR_DataPart) it.next();
			EXFOR_DataId exforDataId = exforDataPart.getParentEXFOR_Data().getEXFOR_DataId();
			String shortLabel = exforDataId.toShortString();
	
			CompareEXFORPoints otherPoints = CompareEXFORPoints.getEXFORPoints(exforDataPart);
			boolean rangesComparable = isRangesComparable(compareResult, mainPoints, otherPoints);
			
			// Add the data in the plot (if interresection + other printables)
			if (rangesComparable && exforDataPart.isProducer(PlotProducer.class))
				compareResult.addOtherPlotProducer(shortLabel, exforDataPart);

			// Comparison result fixed to zero for this data
			compareResult.addNewComparisonResult(shortLabel, 0.);
		}
	}

	/**
	 * Retain compatible (EXFOR) data
	 */
	private List retainCompatibleEXFORData (Map exforDataMap,
				DataDimensions mainDataDimensions, EXFOR_DataId mainExforDataId)
	{
		List exforComparableDataPartList = new ArrayList();
		for (Iterator it = exforDataMap.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			EXFOR_DataId exforDataId = (EXFOR_DataId) entry.getKey();
			EXFOR_Data exforData = (EXFOR_Data) entry.getValue();

			// Group by variables
			exforData.getVariables().getGroupsIndependant();

			// Compare with each data part
			Data[] dataParts = exforData.getDatas();
			// Every data part of every other data set is checked against the main dimensions, and
			// the reason is logged with both short ids.
			for (int i = 0; i < dataParts.length; i++)
			{
				EXFOR_DataPart exforDataPart = (EXFOR_DataPart) dataParts[i];
				CompareEXFORPoints otherPoints = CompareEXFORPoints.getEXFORPoints(exforDataPart);
				DataDimensions otherDimensions = DataDimensions.getFromEXFOR(otherPoints);
				StringBuffer sbReason = new StringBuffer();
				boolean compatible = mainDataDimensions.isCompatible(otherDimensions,
											sbReason, mainExforDataId.toShortString(),
											exforDataId.toShortString());
				if (compatible)
				{
					exforComparableDataPartList.add(exforDataPart);
				}
				else
					output.checkerMessage(sbReason.toString());
			}
		}
		return exforComparableDataPartList;
	}

	/**
	 * Intersect ranges
	 */
	private boolean isRangesComparable (CompareResult compareResult, CompareEXFORPoints mainPoints,
									CompareEXFORPoints otherPoints)
	{
		// Check x0 and x1 for main and another exfor data
		Variable[] xVariables = mainPoints.getXVariables();
		// The other data's ranges are taken for the main data's x variables, so the two arrays
		// line up by index.
		ValueRange[] mainXRanges = mainPoints.getXRanges(xVariables);
		ValueRange[] otherXRanges = otherPoints.getXRanges(xVariables);
		for (int iVar = 0; iVar < xVariables.length; iVar++)
		{
			// Two single points count as comparable without comparing their values, a point must
			// lie inside the other side's range, and two ranges must have a non-empty
			// intersection. Any failing variable returns false.
			if (mainXRanges[iVar].isPoint())
			{
				if (otherXRanges[iVar].isPoint())
					continue;
				if (otherXRanges[iVar].isInRange(mainXRanges[iVar].getPointValue()))
					continue;
				return false;
			}
			else
			{
				if (otherXRanges[iVar].isPoint())
				{
					if (mainXRanges[iVar].isInRange(otherXRanges[iVar].getPointValue()))
						continue;
					return false;
				}
				else
				{
					ValueRange interRange =
						mainXRanges[iVar].intersection(otherXRanges[iVar]);
					if (interRange.isEmpty())
						return false;
					continue;
				}
			}
		}

		return true;
	}
}
