/*
 * Runs the SCM check on the Cs(n,a) sample subentries of accessions 70003 and 70004 three ways:
 * through main, through two SCMThread instances draining one shared queue, and through
 * processJanisNode with chosen options. connect initializes the settings, loads the "Local"
 * connection and keeps the first data part of each subentry found. Tests write under the folder n
 * of the working directory and delete it first. The gnuplot test restores the default settings in
 * finally, so later tests do not use its script.
 */
package janus.test.scm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import janus.connection.JanisReadConnection;
import janus.connection.pool.JanisConnectionsPool;
import janus.database.exfor.EXFOR_SearchParameters;
import janus.database.exfor.EXFOR_SearchResult;
import janus.database.exfor.EXFOR_SearchResults;
import janus.db.AbsoluteRefs;
import janus.db.JanisNode;
import janus.format.exfor.data.EXFOR_Data;
import janus.format.tools.ConsumerProducerQueue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.nea.settings.FactorySettings;
import org.nea.settings.MediaSettings;
import org.nea.settings.PersistentSettings;
import org.nea.settings.Settings;

/**
 * The SCM check on the sample Cs(n,a) spectra: 6 data sets and 19 points of one reaction, an
 * outlying set (70004.004), a set in arbitrary units (70004.005) and a REL one (70004.006)
 */
public class SCMThreadTest
{
	/** The data parts of the sample subentries, by subentry */
	private static Map parts = new LinkedHashMap();
	private static final String ARBITRARY = "Skip ARBITRARY unit : 70004.005";
	private static final String REL = "Skip general modifier : (55-CS-CMP(N,A),,DE,,REL)";

	@BeforeClass
	public static void connect() throws Exception
	{
		// Settings come first because the pool reads its connection labels and paths from them.
		initSettings("");
		JanisConnectionsPool pool = JanisConnectionsPool.getInstance();
		pool.initFromSettings(true);
		// initFromSettings(true) loads in background threads; waiting for them is needed before
		// getConnection, which gives null for a connection not yet loaded.
		pool.waitForConnections();
		JanisReadConnection local = pool.getConnection(pool.getConnectionId("Local"));
		EXFOR_SearchParameters params = new EXFOR_SearchParameters();
		params.getAccessionNumberCriteria().addPattern("70003");
		params.getAccessionNumberCriteria().addPattern("70004");
		EXFOR_SearchResults results = (EXFOR_SearchResults) local.search(params);
		while (results.hasNext())
		{
			AbsoluteRefs refs = new AbsoluteRefs(local.getConnectionId()).overwriteWith(((EXFOR_SearchResult) results.next()).getRelativesRefs());
			EXFOR_Data data = (EXFOR_Data) local.getJanisNode(refs);
			// Only part 0 of each subentry is kept; the LinkedHashMap keeps search order, which is
			// the order the parts are later pushed to the queue.
			parts.put(data.getEXFOR_DataId().getAccSubaccNumberString(), data.getDatas()[0]);
		}
	}

	/** main: the plots, the gnuplot images (its files deleted) and the outlying set */
	@Test
	public void mainPlotsAndFindsTheOutlier() throws Exception
	{
		File folder = new File("n/de");
		delete(new File("n"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{ SCMThread.main(new String[0]); }
		finally
		{ System.setOut(out); }
		String s = printed.toString();
		System.out.print(s);
		String[] names = folder.list();
		// folder.list has no set order. Sorted as strings, a space comes before an underscore, and
		// an apostrophe before ']' and '.', which gives the expected order.
		Arrays.sort(names);
		String radix = "006 (55-CS-CMP(N,A),,DE) E E'";
		assertArrayEquals(new String[] { radix+" [E'].png", radix+" [E].png", radix+"_alphas_GSS.png",
			radix+"_optimal_scales_E'.png", radix+"_optimal_scales_E.png" }, names);
		assertTrue(s.contains("subentries 70004.004"));
		// The counts match when every "subentries" is followed by " 70004.004" and a newline, so
		// the outlier is expected to be the only set listed.
		assertEquals(s.split("subentries").length, s.split("subentries 70004.004\n").length);
		assertTrue(s.contains("1 groups checked, 0 failed"));
	}

	/** Each reaction and main heading handled once across two threads; the CSV of the group */
	@Test
	public void twoThreadsShareTheQueue() throws Exception
	{
		delete(new File("n"));
		SCMOptions options = new SCMOptions();
		options.setSavePoints(true);
		SCMAlreadyDone done = new SCMAlreadyDone();
		SCMStatistics stats = new SCMStatistics();
		Capture output = new Capture();
		ConsumerProducerQueue queue = new ConsumerProducerQueue();
		for (Iterator it = parts.values().iterator(); it.hasNext();)
			queue.push(it.next());
		// All six parts are pushed and the queue is closed before either thread starts.
		queue.close();
		// Both threads share options, done, stats and one Capture; the test expects each group
		// handled once across the two.
		SCMThread a = new SCMThread(options, done, stats, "A", queue, output);
		SCMThread b = new SCMThread(options, done, stats, "B", queue, output);
		a.start();
		b.start();
		a.join();
		b.join();
		// Each logged message ends with '|', so the split leaves no trailing piece. Sorting
		// removes thread order, and "Skip A" comes before "Skip g" because capitals sort first.
		String[] typed = output.log.toString().split("\\|");
		Arrays.sort(typed);
		assertArrayEquals(new String[] { ARBITRARY, REL }, typed);
		assertEquals(1, output.successes);
		List rows = Files.readAllLines(new File("n/de/006 (55-CS-CMP(N,A),,DE) E E'.csv").toPath());
		// A header row plus the 19 points of the group.
		assertEquals(1+19, rows.size());
		assertTrue(rows.contains("006 (55-CS-CMP(N,A),,DE) E E';70004.004_DATA;14.5;14.5;;;12;12;;;3.9E-9;3.9E-9;312E-12;312E-12"));
		// Saving points alone is expected to leave only that CSV in n/de.
		assertEquals(1, new File("n/de").list().length);
	}

	/** 6 data sets and 19 points pass 7 data "or" 10 points, not "and"; arbitrary units left out */
	@Test
	public void minimaModesModifiersAndUnits()
	{
		SCMOptions options = new SCMOptions();
		// Worked case: the group has 6 data sets and 19 points. Before and mode is set, 19 >= 10
		// passes. In and mode, 6 < 7 fails and is counted as an error.
		options.setNbDataMin(7);
		options.setNbPointsMin(10);
		JanisNode cs = (JanisNode) parts.get("70003.002");
		Capture or = new Capture();
		// The queue is null because processJanisNode is called directly; each run gets a fresh
		// SCMAlreadyDone, so nothing recorded by the first run carries into the second.
		new SCMThread(options, new SCMAlreadyDone(), new SCMStatistics(), "Or", null, or).processJanisNode(cs);
		// The same options object is changed after the first run, so only the mode differs between
		// the two runs.
		options.setMinimaModeAnd(true);
		Capture and = new Capture();
		new SCMThread(options, new SCMAlreadyDone(), new SCMStatistics(), "And", null, and).processJanisNode(cs);
		assertEquals(1, or.successes);
		assertEquals(0, or.errors);
		assertEquals(0, and.successes);
		assertEquals(1, and.errors);
		assertEquals(ARBITRARY+"|", or.log.toString());
	}

	/** gnuplot writing more than a pipe holds to stderr: the check still ends, the script is kept */
	@Test(timeout = 30000)
	public void gnuplotWarningsBeyondThePipeBuffer() throws Exception
	{
		delete(new File("n"));
		File noisy = new File("noisy-gnuplot.sh");
		FileWriter w = new FileWriter(noisy);
		// The script sends 200000 bytes to stderr and draws nothing; the 30 s timeout fails the
		// test if the check blocks on that stream.
		w.write("#!/bin/sh\nyes 'Warning: many data sets' | head -c 200000 >&2\n");
		w.close();
		noisy.setExecutable(true);
		initSettings("scm.gnuplot.path="+noisy.getAbsolutePath()+"\n");
		try
		{
			SCMOptions options = new SCMOptions();
			// saveSCM is set so that the gnuplot script file checked after the finally block is
			// written.
			options.setSaveSCM(true);
			Capture output = new Capture();
			new SCMThread(options, new SCMAlreadyDone(), new SCMStatistics(), "Noisy", null, output).processJanisNode((JanisNode) parts.get("70003.002"));
			assertEquals(1, output.successes);
		}
		finally
		{ initSettings(""); }
		assertTrue(new File("n/de/006 (55-CS-CMP(N,A),,DE) E E'_optimal_scales.gnuplot").isFile());
	}

	/** janis_1_settings.txt: the sample database, then the given lines */
	private static void initSettings(String lines) throws Exception
	{
		FileWriter w = new FileWriter("janis_1_settings.txt");
		w.write("connection.Local.path="+System.getProperty("basedir")+"/stubs/db\n"+lines);
		w.close();
		PersistentSettings persistentSettings = new PersistentSettings("janis_1_settings.txt");
		MediaSettings mediaSettings = new MediaSettings();
		// The lookup chain runs from the written file through media settings to the factory
		// defaults; initialize is given its head.
		persistentSettings.setSuccessor(mediaSettings);
		mediaSettings.setSuccessor(new FactorySettings("janis_default_settings"));
		Settings.initialize(persistentSettings);
	}

	/** Records the typed messages (the plain ones are progress) and counts */
	private static class Capture implements SCMThreadOutput
	{
		StringBuffer log = new StringBuffer();
		int successes;
		int errors;

		public void checkerMessage(String message) {}
		/**
		 * The typed callbacks are synchronized because two threads share one Capture; each entry
		 * ends with '|' for the split in the tests.
		 */
		public synchronized void checkerMessage(String type, String detail) { log.append(type+" : "+detail+"|"); }
		public synchronized void checkerException(String message, Throwable t) { log.append(message+"|"); t.printStackTrace(); }
		public synchronized void checkerError() { errors++; }
		public synchronized void checkerSuccess() { successes++; }
		public void handleSCMResult(SCMResult result) {}
	}

	private static void delete(File f)
	{
		// listFiles gives null for a plain or missing file, which ends the recursion there; a
		// failed delete is ignored.
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}
}
