/*
 * Tests the barn book on the sample database under stubs/db. Before all tests, a settings file
 * pointing the Local connection to that directory is written and loaded over the factory defaults,
 * and the pool connects to Local. The first test runs the whole book for two libraries and checks
 * the page count, the order and titles of the pages and the integral table. The second runs one
 * plotter thread on single items with no refs or only a library not asked for, and checks that the
 * thread reports this and pushes no result.
 */
package janus.test.barnbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import janus.connection.JanisReadConnection;
import janus.connection.pool.JanisConnectionsPool;
import janus.database.CategoryId;
import janus.database.DataSetId;
import janus.database.DataTypeId;
import janus.database.MaterialId;
import janus.database.endf.ReactionId;
import janus.db.AbsoluteRefs;
import janus.db.AbsoluteRefsHashSet;
import janus.db.AbsoluteRefsSet;
import janus.format.tools.ConsumerProducerQueue;

import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.nea.settings.FactorySettings;
import org.nea.settings.PersistentSettings;
import org.nea.settings.Settings;

/**
 * The barn book on the sample database, then the items a plotter thread turns down
 */
public class BarnBookTest
{
	private static JanisReadConnection connection;

	@BeforeClass
	public static void connect() throws Exception
	{
		// Written in the working directory and read back just below; basedir comes from a system
		// property.
		Writer w = new FileWriter("janis_1_settings.txt");
		w.write("connection.Local.path="+System.getProperty("basedir")+"/stubs/db\n");
		w.close();
		PersistentSettings persistentSettings = new PersistentSettings("janis_1_settings.txt");
		// Keys missing from the file fall back to the factory defaults.
		persistentSettings.setSuccessor(new FactorySettings("janis_default_settings"));
		Settings.initialize(persistentSettings);
		JanisConnectionsPool pool = JanisConnectionsPool.getInstance();
		pool.initFromSettings(false);
		JanisConnectionsPool.connect(pool.getConnectionId("Local"), false);
		connection = pool.getConnection(pool.getConnectionId("Local"));
	}

	@Test
	public void bookHasTwoPagesPerItemInOrderWithTitlesAndIntegralTable() throws Exception
	{
		// Arguments: the book file, then the libraries to plot.
		BarnBookMainThread.main(new String[] { "book.pdf", "LIB-A", "LIB-B" });
		PdfReader reader = new PdfReader("book.pdf");
		// Seven items, two pages each, give 14.
		assertEquals(14, reader.getNumberOfPages());
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		StringBuffer text = new StringBuffer();
		// the items in the order of the tree, whatever thread plotted them first
		String[] items = { "Fe56 (n,tot)", "Fe56 (n,el)", "Fe56 (n,\u03b3)", "U235 (n,tot)", "U235 (n,el)", "U235 (n,f)", "U235 (n,\u03b3)" };
		for (int i = 1; i <= reader.getNumberOfPages(); i++)
		{
			String page = extractor.getTextFromPage(i);
			// Page i shows item (i-1)/2, log-log on odd pages and lin-log on even ones; e.g. page
			// 3 is Fe56 (n,el) log-log.
			assertTrue(i+": "+page, page.indexOf(items[(i-1)/2]+((i%2 == 1)? " log-log" : " lin-log")) >= 0);
			text.append(page).append('\n');
		}
		assertTrue(text.indexOf("70002.003") >= 0);
		assertTrue(text.indexOf("Resonance integral (b)") >= 0);
		// The LIB-B row of the integral table, expected as one text run: library, then its two
		// values.
		assertTrue(text.indexOf("LIB-B 2.668 1.669") >= 0);
	}

	@Test
	public void itemsWithoutENDFDataPushNothing() throws Exception
	{
		MaterialId fe56 = new MaterialId(26, 56);
		BarnBookItemKey key = new BarnBookItemKey(fe56, new ReactionId(102));
		ConsumerProducerQueue results = new ConsumerProducerQueue();
		// With an empty refs set, the last report must be an IllegalArgumentException passed to
		// checkerException.
		List reports = plot(new BarnBookItem(key, new AbsoluteRefsHashSet()), results);
		assertTrue(reports.get(reports.size()-1) instanceof IllegalArgumentException);
		// plot closes the results queue, so pull gives null when nothing was pushed.
		assertNull(results.pull());

		AbsoluteRefs refs = new AbsoluteRefs(connection.getConnectionId());
		refs.setDatatypeId(DataTypeId.NEUTRON);
		refs.setCategoryId(CategoryId.ENDF);
		refs.setMaterialId(fe56);
		// LIB-C is outside the LIB-A and LIB-B that the thread is given.
		refs.setDatasetId(new DataSetId("LIB-C"));
		refs.setDatablockId(new ReactionId(102));
		AbsoluteRefsSet refsSet = new AbsoluteRefsHashSet();
		refsSet.add(refs);
		results = new ConsumerProducerQueue();
		reports = plot(new BarnBookItem(key, refsSet), results);
		assertEquals("Fe56 : no ENDF to plot", reports.get(reports.size()-1));
		assertNull(results.pull());
	}

	/** Runs one plotter thread on that item alone; returns the messages and errors it reported */
	private static List plot(BarnBookItem item, ConsumerProducerQueue results) throws Exception
	{
		final List reports = new ArrayList();
		ConsumerProducerQueue items = new ConsumerProducerQueue();
		// The item is pushed and the queue closed before the thread starts, so the thread handles
		// that one item and stops.
		items.push(item);
		items.close();
		PlotterThread thread = new PlotterThread("PlotterThread1", new BarnBookOptions(new String[] { "LIB-A", "LIB-B" }),
						connection, items, results, new BarnBookMainThread.Listener()
		{
			// Messages are stored as strings and exceptions as the Throwable, so the tests can
			// tell them apart by type.
			public void message(String message) { reports.add(message); }
			public void checkerException(String message, Throwable t) { reports.add(t); }
		});
		// join comes before results.close, so all the thread pushed is in the queue when it is
		// closed.
		thread.start();
		thread.join();
		results.close();
		return reports;
	}
}
