/*
 * Tests CompareEXFOR on the sample database folder. One test drives main with canned console
 * lines; the others call compare, EXFORtoENDF and DataDimensions on data parts fetched from the
 * "Local" connection. settings writes janis_1_settings.txt and runs main with only STOP, so every
 * test after it finds the settings and the pooled connection in place. run swaps the standard
 * streams around each main call and restores them in finally.
 */
package janus.test.compare.exfor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import janus.connection.JanisConnectionId;
import janus.connection.JanisReadConnection;
import janus.connection.pool.JanisConnectionsPool;
import janus.data.DataFunction;
import janus.data.dictionaries.ArcDicResourceProvider;
import janus.database.exfor.EXFOR_SearchParameters;
import janus.database.exfor.EXFOR_SearchResult;
import janus.database.exfor.EXFOR_SearchResults;
import janus.db.AbsoluteRefs;
import janus.format.exfor.data.EXFOR_Data;
import janus.format.exfor.data.EXFOR_DataPart;
import janus.format.exfor.data.reaction.EXFOR_Reaction;
import janus.test.compare.CompareOptions;
import janus.test.compare.CompareResult;
import janus.test.compare.CompareThreadOutput;
import janus.test.compare.DataDimensions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CompareEXFOR on the sample database stubs/db
 */
public class CompareEXFORTest
{
	@BeforeClass
	public static void settings() throws Exception
	{
		FileWriter w = new FileWriter("janis_1_settings.txt");
		w.write("connection.Local.path="+System.getProperty("basedir")+"/stubs/db\n");
		w.close();
		run("STOP\n");	// installs the settings and connects "Local", as a user's start does
	}

	/** Runs main with that console input; returns what it printed, out then err */
	private static String[] run(String input)
	{
		// The originals are kept so the finally block restores them even when main throws;
		// otherwise later output would keep going into the byte buffers.
		InputStream in = System.in;
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		ByteArrayOutputStream bErr = new ByteArrayOutputStream();
		try
		{
			System.setIn(new ByteArrayInputStream(input.getBytes()));
			System.setOut(new PrintStream(bOut, true));
			System.setErr(new PrintStream(bErr, true));
			CompareEXFOR.main(new String[0]);
		}
		finally
		{
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { bOut.toString(), bErr.toString() };
	}

	/**
	 * Hand values for U-235 (n,g), in MeV and mb: log-log interpolation (INT 5) of LIB-A and LIB-B MT 102
	 * (b) at 2, 5, 25.3 and 100 meV, mean of the two libraries times 1000. U-235 (n,el), its range
	 * row left out: EXFOR 15, 14, 24 b at 0.1, 2, 8.77 eV, mean of LIB-A and LIB-B MT 2 14.85, 13.86, 24.75 b
	 */
	@Test
	public void mainComparesASubentryWithTheENDFLibraries()
	{
		// Two subentries, then a malformed line that main is expected to report on stderr as a bad
		// subentry, then STOP to end main.
		String[] printed = run("70002.003\n70002.004\nno-dot\nSTOP\n");
		// Captures the tokens after R= and D=; the trailing space in the pattern requires more
		// output after the D value on that line.
		Matcher m = Pattern.compile("Result 70002\\.003 .* R=(\\S+) D=(\\S+) ").matcher(printed[0]);
		assertTrue(printed[0], m.find());
		assertEquals(1.0093188, Double.parseDouble(m.group(1)), 1e-6);
		assertEquals(0.0094161, Double.parseDouble(m.group(2)), 1e-6);
		// Worked check for 70002.004: three of its four rows are compared, giving coverage 0.75. R
		// is the mean of library mean over EXFOR per point: 14.85/15 = 0.99, 13.86/14 = 0.99,
		// 24.75/24 = 1.03125, mean 1.00375.
		m = Pattern.compile("Result 70002\\.004 .* coverage=(\\S+) R=(\\S+) ").matcher(printed[0]);
		assertTrue(printed[0], m.find());
		assertEquals(0.75, Double.parseDouble(m.group(1)), 1e-12);
		assertEquals((0.99+0.99+1.03125)/3, Double.parseDouble(m.group(2)), 1e-9);
		assertTrue(printed[1], printed[1].indexOf("Bad subentry") >= 0);
	}

	@Test
	public void otherEXFORDataOfTheReactionAreComparedAndPlotted() throws Exception
	{
		CompareResult r = compareEXFOR().compare(part("70001", 3, 0));
		// 70001.006 is (n,g) and 70001.005 a ratio: only 70001.004 is other data of Fe-56 (n,el)
		assertEquals(new HashSet(Arrays.asList(new String[] { "R", "D", "F", "H", "L", "70001.004" })),
			r.getComparisonResults().keySet());
		// Other EXFOR data appear in the results under their subentry number, next to R, D, F, H
		// and L. Double.equals compares bits, so -0.0 would fail this check.
		assertEquals(new Double(0.), r.getComparisonResults().get("70001.004"));
		Map percent = r.getComparisonResults();
		assertFalse(((Double) percent.get("H")).isNaN() || ((Double) percent.get("L")).isNaN());
		// The matching plot producer, keyed the same way, must be that subentry's data part.
		EXFOR_DataPart other = (EXFOR_DataPart) r.getOtherPlotProducers().get("70001.004");
		assertEquals("70001.004", other.getParentEXFOR_Data().getEXFOR_DataId().toShortString());
	}

	@Test
	public void dimensionsRatiosAndUncertainties() throws Exception
	{
		EXFOR_DataPart fe = part("70001", 3, 0);
		EXFORtoENDF toENDF = new EXFORtoENDF(JanisConnectionsPool.getInstance(),
			ArcDicResourceProvider.INSTANCE, compareEXFOR());
		Map endf = toENDF.getComparableENDFData(fe, describedReaction(fe));
		// Takes whichever value the map iterates first as the ENDF cross-section dimensions.
		DataDimensions sigma = DataDimensions.getFromENDF((DataFunction) endf.values().iterator().next());
		EXFOR_DataPart cs = part("70003", 2, 0);
		StringBuffer reason = new StringBuffer();
		// The Cs energy spectrum must be incompatible with a cross section, and the reason must
		// name both labels passed in.
		assertFalse(DataDimensions.getFromEXFOR(CompareEXFORPoints.getEXFORPoints(cs))
			.isCompatible(sigma, reason, "Cs-DE", "Fe-SIG"));
		assertTrue(reason.toString(), reason.indexOf("Cs-DE") >= 0 && reason.indexOf("Fe-SIG") >= 0);

		EXFOR_DataPart ratio = part("70001", 5, 0);
		// A ratio subentry must be refused with that message type; fail turns silent acceptance
		// into a test failure.
		try
		{
			toENDF.getComparableENDFData(ratio, describedReaction(ratio));
			fail("a ratio compared with ENDF");
		}
		catch (EXFORtoENDF.CannotCompareException e)
		{ assertEquals("Not a single reaction", e.getMessageType()); }

		// For 70001.006 both H and L are expected to be NaN, unlike the numbers required for
		// 70001.003 in the test above.
		Map asymmetric = compareEXFOR().compare(part("70001", 6, 0)).getComparisonResults();
		assertTrue(((Double) asymmetric.get("H")).isNaN() && ((Double) asymmetric.get("L")).isNaN());
	}

	private static EXFOR_Reaction describedReaction(EXFOR_DataPart part)
	{ return part.getParentEXFOR_Data().getDescribedReaction(part.getYHeadingsGroup()); }

	/** As main builds it, comparing with other EXFOR data too; messages are dropped */
	private static CompareEXFOR compareEXFOR()
	{
		CompareOptions options = new CompareOptions();
		options.setCompareWithENDF(true);
		options.setCompareWithEXFOR(true);
		// checkerException rethrows as AssertionError, so an exception reported during a
		// comparison fails the test instead of being dropped like the other callbacks.
		CompareThreadOutput quiet = new CompareThreadOutput()
		{
			public void checkerMessage(String message) {}
			public void checkerMessage(String type, String detail) {}
			public void checkerException(String message, Throwable t) { throw new AssertionError(t); }
			public void checkerError() {}
			public void checkerSuccess() {}
			public void compareResult(CompareResult result) {}
		};
		// Uses the pool singleton, so it depends on the "Local" connection that settings loaded.
		return new CompareEXFOR(options, quiet, JanisConnectionsPool.getInstance());
	}

	/** Data part iPart of a subentry, found through the "Local" connection */
	private static EXFOR_DataPart part(String accession, int subaccession, int iPart) throws Exception
	{
		JanisConnectionId id = JanisConnectionsPool.getInstance().getConnectionId("Local");
		JanisReadConnection conn = JanisConnectionsPool.getInstance().getConnection(id);
		EXFOR_SearchParameters parameters = new EXFOR_SearchParameters();
		parameters.getAccessionNumberCriteria().addPattern(accession);
		parameters.getSubaccessionNumberCriteria().addPoint(subaccession);
		// next() takes the first result, so the accession pattern and subaccession point must put
		// the wanted subentry first.
		EXFOR_SearchResult found = (EXFOR_SearchResult) ((EXFOR_SearchResults) conn.search(parameters)).next();
		// The relative refs of the result are laid over the connection's absolute refs to address
		// the EXFOR_Data node itself.
		EXFOR_Data data = (EXFOR_Data) conn.getJanisNode(new AbsoluteRefs(id).overwriteWith(found.getRelativesRefs()));
		// iPart indexes the subentry's data parts; an index beyond them throws
		// ArrayIndexOutOfBoundsException.
		return (EXFOR_DataPart) data.getDatas()[iPart];
	}
}
