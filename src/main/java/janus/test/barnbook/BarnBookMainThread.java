/*
 * Builds a PDF that gives each material and reaction two plot pages. main chains the settings,
 * connects to the connection labelled "Local" and runs this thread. run walks the database tree
 * and groups the ENDF refs of the chosen libraries and reactions by BarnBookItemKey. It pushes
 * each group into an input queue, which it then closes, and two PlotterThreads share that queue
 * and an output queue. Once both threads have ended, the output queue is closed, and writeBook
 * reads the PlotterResults and lays out the pages in the key order of the tree walk.
 */
package janus.test.barnbook;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.RectangleReadOnly;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import janus.Versions;
import janus.connection.JanisConnectionException;
import janus.connection.JanisConnectionId;
import janus.connection.JanisReadConnection;
import janus.connection.pool.JanisConnectionsPool;
import janus.database.CategoryId;
import janus.database.endf.ReactionId;
import janus.db.AbsoluteRefs;
import janus.db.AbsoluteRefsHashSet;
import janus.db.AbsoluteRefsProducerBits;
import janus.db.AbsoluteRefsSet;
import janus.filters.UnicodeFontMapper;
import janus.format.tools.ConsumerProducerQueue;

import java.awt.Graphics2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.nea.settings.FactorySettings;
import org.nea.settings.MediaSettings;
import org.nea.settings.PersistentSettings;
import org.nea.settings.Settings;

/**
 * The barn book: for each material and reaction of the chosen ENDF libraries, the ENDF curves
 * and the EXFOR points, log-log and log-lin, with the integral values, in one PDF
 */
public class BarnBookMainThread extends Thread
{
	/** Messages of the plotter threads */
	public interface Listener
	{
		public void message(String message);
		public void checkerException(String message, Throwable t);
	}

	/** The Listener on the console */
	public static class ConsoleListener implements Listener
	{
		public void message(String message)
		{ System.out.println(message); }

		public void checkerException(String message, Throwable t)
		{
			System.err.println(message);
			t.printStackTrace(System.err);
		}
	}

	/**
	 * Both plotter threads pull from the same input queue, so each item is handled by one thread
	 * only.
	 */
	private static final int NB_PLOTTER_THREADS = 2;

	private BarnBookOptions options;
	private JanisReadConnection connection;
	private String pdfFileName;
	/**
	 * Messages and failures of this thread and of the plotter threads go to the console through
	 * this listener.
	 */
	private Listener output = new ConsoleListener();

	public BarnBookMainThread (BarnBookOptions options, JanisReadConnection connection, String pdfFileName)
	{
		super("BarnBookMainThread");
		this.options = options;
		this.connection = connection;
		this.pdfFileName = pdfFileName;
	}

	/**
	 * Start the book
	 * @param args the output PDF file, then one or more ENDF library names
	 */
	public static void main (String[] args) throws InterruptedException, JanisConnectionException
	{
		// At least a PDF name and one library name are needed.
		if (args.length < 2)
		{
			System.err.println("Usage: BarnBookMainThread <book.pdf> <library>...");
			return;
		}
		// The chain falls back from persistent to media to factory settings, and Settings must be
		// initialized before the pool reads its connections from them.
		FactorySettings factorySettings = new FactorySettings("janis_default_settings");
		MediaSettings mediaSettings = new MediaSettings();
		PersistentSettings persistentSettings = new PersistentSettings(
							"janis_"+Versions.getVersionSettings()+"_settings.txt");
		persistentSettings.setSuccessor(mediaSettings);
		mediaSettings.setSuccessor(factorySettings);
		Settings.initialize(persistentSettings);

		String connLabel = "Local";
		JanisConnectionsPool.getInstance().initFromSettings(true);
		JanisConnectionId connId = JanisConnectionsPool.getInstance().getConnectionId(connLabel);
		// Without a connection of that label, the process exits with status -1.
		if (connId == null)
		{
			System.err.println("No connection labeled ["+connLabel+"]");
			System.exit(-1);
		}
		JanisConnectionsPool.connect(connId, false);
		// Every argument after the PDF name is a library, so {"book.pdf", "A", "B"} gives the
		// libraries {"A", "B"}.
		String[] libraryNames = new String[args.length-1];
		System.arraycopy(args, 1, libraryNames, 0, libraryNames.length);
		BarnBookMainThread mainThread = new BarnBookMainThread(new BarnBookOptions(libraryNames),
					JanisConnectionsPool.getInstance().getConnection(connId), args[0]);
		mainThread.start();
		mainThread.join();
	}

	/** Queue the items, plot them with the plotter threads, then write the book */
	public void run()
	{
		try
		{
			ConsumerProducerQueue inputQueue = new ConsumerProducerQueue();
			// A LinkedHashMap, so the keys keep the order of the tree walk, which is also the page
			// order of the book.
			Map items = buildItems();
			for (Iterator it = items.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				inputQueue.push(new BarnBookItem((BarnBookItemKey) entry.getKey(), (AbsoluteRefsSet) entry.getValue()));
			}
			// The queue is closed before the plotters start, so they can end once it is empty
			// instead of waiting for more items.
			inputQueue.close();
			ConsumerProducerQueue outputQueue = new ConsumerProducerQueue();
			PlotterThread[] threads = new PlotterThread[NB_PLOTTER_THREADS];
			for (int i = 0; i < threads.length; i++)
			{
				threads[i] = new PlotterThread("PlotterThread"+(i+1), options, connection, inputQueue, outputQueue, output);
				threads[i].start();
			}
			// All plotters are joined before the output queue is closed, so no result is pushed
			// after the close and writeBook gets every result.
			for (int i = 0; i < threads.length; i++)
				threads[i].join();
			outputQueue.close();
			writeBook(items.keySet(), outputQueue);
			output.message("Book written: "+pdfFileName);
		}
		catch (Exception e)
		{
			// Any failure of the queueing, plotting or writing steps ends the run here, and "Book
			// written" is not reported.
			output.checkerException("Cannot make the book "+pdfFileName, e);
		}
	}

	/**
	 * The ENDF refs of each material and reaction of the options in the chosen libraries,
	 * BarnBookItemKey -> AbsoluteRefsSet, in the order of the tree
	 */
	private Map buildItems() throws JanisConnectionException
	{
		// Libraries are compared by DataSetId and reactions by ReactionId, and the contains checks
		// below use their equals.
		List libraryNames = new ArrayList();
		for (Iterator it = options.getLibraries().iterator(); it.hasNext();)
			libraryNames.add(((BarnBookOptions.Library) it.next()).getDatasetId());
		List mts = new ArrayList();
		for (Iterator it = options.getReactions().iterator(); it.hasNext();)
			mts.add(new ReactionId(((BarnBookOptions.Reaction) it.next()).getMt()));
		Map items = new LinkedHashMap();
		// The tree is walked through five levels of children: data type, category, material,
		// library and reaction.
		Iterator itDatatype = children(new AbsoluteRefs(connection.getConnectionId())).iterator();
		while (itDatatype.hasNext())
		{
			Iterator itCategory = children((AbsoluteRefs) itDatatype.next()).iterator();
			while (itCategory.hasNext())
			{
				AbsoluteRefs categoryRefs = (AbsoluteRefs) itCategory.next();
				if (! CategoryId.ENDF.equals(categoryRefs.getCategoryId()))
					continue;
				Iterator itMaterial = children(categoryRefs).iterator();
				while (itMaterial.hasNext())
				{
					Iterator itLibrary = children((AbsoluteRefs) itMaterial.next()).iterator();
					while (itLibrary.hasNext())
					{
						AbsoluteRefs libraryRefs = (AbsoluteRefs) itLibrary.next();
						if (! libraryNames.contains(libraryRefs.getDatasetId()))
							continue;
						Iterator itReaction = children(libraryRefs).iterator();
						while (itReaction.hasNext())
						{
							AbsoluteRefs reactionRefs = (AbsoluteRefs) itReaction.next();
							if (! mts.contains(reactionRefs.getDatablockId()))
								continue;
							BarnBookItemKey key = new BarnBookItemKey(reactionRefs.getMaterialId(),
												(ReactionId) reactionRefs.getDatablockId());
							// The same material and reaction found in several libraries share one
							// set; for example, MT102 of one material in libraries A and B gives
							// one item holding two refs.
							AbsoluteRefsSet refsSet = (AbsoluteRefsSet) items.get(key);
							if (refsSet == null)
								items.put(key, refsSet = new AbsoluteRefsHashSet());
							refsSet.add(reactionRefs);
						}
					}
				}
			}
		}
		return items;
	}

	/** The refs of the children of a node */
	private List children(AbsoluteRefs refs) throws JanisConnectionException
	{
		List result = new ArrayList();
		// getTree returns AbsoluteRefsProducerBits, and only their refs are kept.
		for (Iterator it = connection.getTree(refs).iterator(); it.hasNext();)
			result.add(((AbsoluteRefsProducerBits) it.next()).getAbsRefs());
		return result;
	}

	/**
	 * One page per plot of each result, in the order of the item keys; the integral rows, when
	 * there are any, go under the log-lin plot, which is shrunk to leave them room
	 */
	private void writeBook(Collection keys, ConsumerProducerQueue results) throws IOException, DocumentException
	{
		Map resultsByKey = new HashMap();
		// Pulling stops at the first null; results are keyed so that pages follow the key order,
		// not the order in which the threads finished.
		for (PlotterResult result; (result = (PlotterResult) results.pull()) != null;)
			resultsByKey.put(result.getKey(), result);
		int width = options.getImageWidth();
		int height = options.getImageHeight();
		Document document = new Document(new RectangleReadOnly(width, height));
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
		document.open();
		UnicodeFontMapper fontMapper = new UnicodeFontMapper();
		for (Iterator itKey = keys.iterator(); itKey.hasNext();)
		{
			PlotterResult result = (PlotterResult) resultsByKey.get(itKey.next());
			// A key without a result gets no page.
			if (result == null)
				continue;
			List rows = result.getRows();
			// 15 points for each row and for the header, plus a 10-point margin: 3 rows give
			// 15*4+10 = 70.
			int tableHeight = (rows == null || rows.isEmpty())? 0 : 15*(rows.size()+1)+10;
			Graphics2DBuffer[] plots = { result.getLogLog(), result.getLogLin() };
			for (int i = 0; i < plots.length; i++)
			{
				if (plots[i] == null)
					continue;
				document.newPage();
				Graphics2D g2d = writer.getDirectContent().createGraphics(width, height, fontMapper);
				// Only the log-lin plot is shrunk. With height 595 and a table height of 70 the
				// scale is 525/595, about 0.882, and the translate below shifts the plot by
				// 842*(1-0.882)/2, about 49.5 points, which centres it.
				double scale = (i == 1)? (height-tableHeight)/(double) height : 1.;
				g2d.translate(width*(1.-scale)/2., 0.);
				g2d.scale(scale, scale);
				// Replay draws the recorded plot onto the PDF graphics under this translate and
				// scale.
				plots[i].replay(g2d);
				g2d.dispose();
			}
			// The table goes on the current page, which is the log-lin page because that plot was
			// drawn last.
			if (tableHeight > 0 && plots[1] != null)
			{
				// Three columns, so each row array is expected to hold three strings for the cells
				// to line up under the headers.
				PdfPTable table = new PdfPTable(3);
				table.setTotalWidth(width/2f);
				table.addCell("Library");
				table.addCell("Thermal cross section (b)");
				table.addCell("Resonance integral (b)");
				for (Iterator it = rows.iterator(); it.hasNext();)
				{
					String[] row = (String[]) it.next();
					for (int i = 0; i < row.length; i++)
						table.addCell(row[i]);
				}
				// All rows are written, width/4 from the left for a table of width/2, so it is
				// centred; PDF y counts up from the page bottom, so the top of the table sits
				// tableHeight points above the bottom, under the shrunk plot.
				table.writeSelectedRows(0, -1, width/4f, tableHeight, writer.getDirectContent());
			}
		}
		// Closing the document finishes writing the PDF file.
		document.close();
	}
}
