/*
 * A worker thread that turns each BarnBookItem pulled from an input queue into two rendered plots
 * and a table of integral data, then pushes a PlotterResult onto an output queue. For each item,
 * handleItem searches EXFOR for experimental sets that match the item's ENDF references. It loads
 * the plot-producing nodes of both through the shared JanisReadConnection, filters the EXFOR ones
 * and builds one PlotterState. That state is drawn with log-log scales, then changed to log-lin
 * and drawn again, each time into a PDF graphics context whose byte output is thrown away. Errors
 * are reported through the Listener and do not stop the thread.
 */
package janus.test.barnbook;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.RectangleReadOnly;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import janus.connection.JanisConnectionException;
import janus.connection.JanisReadConnection;
import janus.database.DataSetId;
import janus.database.MaterialDatablockId;
import janus.database.MaterialId;
import janus.database.endf.ReactionId;
import janus.database.exfor.EXFOR_SearchParameters;
import janus.database.exfor.EXFOR_SearchResult;
import janus.database.exfor.EXFOR_SearchResults;
import janus.database.local.endf.ENDFMaterialIntegralData;
import janus.database.search.SearchException;
import janus.db.AbsoluteRefs;
import janus.db.AbsoluteRefsHashSet;
import janus.db.AbsoluteRefsProducerBits;
import janus.db.AbsoluteRefsProducerBitsSet;
import janus.db.AbsoluteRefsSet;
import janus.db.JanisNode;
import janus.filters.UnicodeFontMapper;
import janus.format.exfor.data.EXFOR_DataId;
import janus.format.exfor.data.EXFOR_DataPart;
import janus.format.exfor.data.EXFOR_DataVariables;
import janus.format.exfor.data.reaction.EXFOR_Reaction;
import janus.format.exfor.data.reaction.EXFOR_ReactionImpl;
import janus.format.tools.ConsumerProducerQueue;
import janus.gui.viewer.plot.PlotData;
import janus.gui.viewer.plot.PlotterPainter2;
import janus.gui.viewer.plot.PlotterState;
import janus.gui.viewer.plot.settings.PlotterSettings;
import janus.view.ProducerBit;
import janus.view.plot.PlotMark;
import janus.view.plot.PlotProducer;
import janus.view.plot.PlotType;
import janus.view.plot.PlottingDataParameters;
import janus.view.plot.PlottingException;
import janus.view.plot.PonctualPlotProperty;
import janus.view.plot.ScaleType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.nea.tools.ArraysToolbox;
import org.nea.tools.RandomToolbox;
import org.nea.tools.io.NullOutputStream;

public class PlotterThread extends Thread {
	
	private static final Logger logger = Logger.getLogger(PlotterThread.class);
	
	/**
	 * One mapper per thread, reused by every PDF graphics context this thread creates, so both
	 * scale variants resolve fonts the same way.
	 */
	private final FontMapper fontMapper = new UnicodeFontMapper();
	
	private BarnBookOptions options;
	/**
	 * Source of BarnBookItem work; the run loop ends once this queue is no longer open.
	 */
	private ConsumerProducerQueue inputQueue;
	/**
	 * Receives one PlotterResult for each item that reaches the plotting step, with null parts
	 * when plotting failed.
	 */
	private ConsumerProducerQueue outputQueue;
	private JanisReadConnection connection;
	/**
	 * Progress and error sink: every exception caught in this class is reported here and none is
	 * rethrown.
	 */
	private BarnBookMainThread.Listener output;
	
	public PlotterThread(String threadName, BarnBookOptions options, JanisReadConnection connection, 
			ConsumerProducerQueue inputQueue, ConsumerProducerQueue outputQueue, BarnBookMainThread.Listener output) {
		super(threadName);
		this.options = options;
		this.connection = connection;
		this.inputQueue = inputQueue;
		this.outputQueue = outputQueue;
		this.output = output;
	}
	
	public void run() { 
		// The queue is polled until it closes; a null pull is skipped so the thread keeps waiting.
		while ( inputQueue.isOpen() ) {
			BarnBookItem bbi = (BarnBookItem) inputQueue.pull(); 
			if (bbi == null) continue;
			try {
				output.message(new StringBuffer().append("Work on ").append(bbi.getKey().toString()).toString());
				handleItem(bbi);	
			} catch (Throwable t) {
				output.checkerException(new StringBuffer().append(getName()).append(" ").append(t.getMessage()).toString(), t);
			}	
		}
	}
	
	private void handleItem(BarnBookItem bbi) {
		MaterialId materialId = bbi.getKey().getMaterialId();
		AbsoluteRefsSet endfRefsSet = bbi.getRefsSet();
		// A set with no ENDF references is rejected at once; run reports it and nothing reaches
		// the output queue.
		if ( endfRefsSet.size() <= 0) throw new IllegalArgumentException("Empty endfRefsSet");
		// A failed EXFOR search leaves this set empty or partial and does not abort the item.
		AbsoluteRefsSet exforRefsSet = searchEXFOR(endfRefsSet);
		Map endfDataMap = loadData(endfRefsSet);
		// Without a compatible ENDF plot the item is dropped after a message. EXFOR data is never
		// loaded and no result is pushed for this key.
		if (endfDataMap.isEmpty()) {
			output.message(new StringBuffer().append(materialId.toShortString()).append(" : no ENDF to plot").toString());
			return;
		}
		Map exforDataMap = loadData(exforRefsSet);
		exforDataMap = filterEXFORData(exforDataMap);
		try{
			// One state serves both pictures. The log-log drawing must be taken before the scale
			// types change below, because both renderings read this same mutable state.
			PlotterState plotterState = buildPlotterState(bbi, endfDataMap, exforDataMap, ScaleType.LOG_SCALE, ScaleType.LOG_SCALE);
			Graphics2DBuffer g2bBufferLogLog = createPdfDocument(bbi.getKey(), plotterState);
			plotterState.setXYScalesTypes(ScaleType.LOG_SCALE, ScaleType.LIN_SCALE);
			// The title embeds the scale names, so it is rebuilt after the scale switch;
			// buildPlotterState has already turned the automatic title off.
			plotterState.getSettings().getStrings().getTitle().setManualText(buildPlotTitle(bbi, ScaleType.LOG_SCALE, ScaleType.LIN_SCALE));
			Graphics2DBuffer g2bBufferLogLin = createPdfDocument(bbi.getKey(), plotterState);
			List rows = loadIntegralData(endfRefsSet, options.getInterLibraries());
			outputQueue.push(new PlotterResult(bbi.getKey(), g2bBufferLogLog, g2bBufferLogLin, rows));
		}catch (Throwable t) {
			output.checkerException(new StringBuffer().append("Cannot plot : ").append(t.toString()).toString(), t);
			outputQueue.push(new PlotterResult(bbi.getKey(), null, null, null));
		}		
	}
	
	/**
	 * Maps child refs to nodes for each plot-producing child of each given ref whose needed plot
	 * type is compatible with the configured one. Children without the plot-producer bit are
	 * skipped without being fetched. An error on one ref is reported and loses only that ref's
	 * remaining children. An empty set gives an empty map.
	 */
	private Map loadData(AbsoluteRefsSet absRefsSet) {
		Map result = new HashMap();
		AbsoluteRefsSet.AbsoluteRefsIterator it = absRefsSet.iteratorAbsoluteRefs();
		while ( it.hasNext() )  {
			AbsoluteRefs nodeRefs = (AbsoluteRefs)it.next();
			try {
				AbsoluteRefsProducerBitsSet children = connection.getTree(nodeRefs);
				int nbPlotProducer = 0;
				int nbCompatiblePlotProducer = 0;
				Iterator childIt = children.iterator();
				while (childIt.hasNext()) {
					AbsoluteRefsProducerBits arpb = (AbsoluteRefsProducerBits)childIt.next();
					AbsoluteRefs r = arpb.getAbsRefs();
					if ( ! arpb.getProducerBits().isProducer(ProducerBit.PLOT_PRODUCER_BIT) ) continue;
					JanisNode node = connection.getJanisNode(r);
					PlotProducer pp = (PlotProducer)node;
					nbPlotProducer += 1;
					PlotType plotType = pp.getPlotTypeNeeded();
					if (plotType.isCompatible(options.getPlotType())) {
						result.put(r, node);
						nbCompatiblePlotProducer += 1;
					}
				}
			} catch (JanisConnectionException e) {
				output.checkerException(e.getMessage(), e);
			} catch (PlottingException e) {
				output.checkerException(e.getMessage(), e);
			}
		}
		return result;
	}
	
	/**
	 * Returns the integral-data rows for the set's common reaction, limited to the given
	 * libraries. The list is empty when no dataset has an integral node, when there is no common
	 * datablock, or on a connection error.
	 */
	private List loadIntegralData(AbsoluteRefsSet endfRefsSet, List interLibraries) {
		try {
			AbsoluteRefs interRefs = getIntegralDataRefs(endfRefsSet); 
			if (interRefs == null) return Collections.EMPTY_LIST;
			// The common datablock of the ENDF set is cast to ReactionId; a null common id skips
			// the lookup.
			ReactionId reactionId = (ReactionId)endfRefsSet.getCommonDatablockId();
			if (reactionId != null) {
				ENDFMaterialIntegralData endfMaterialIntegralData = (ENDFMaterialIntegralData)connection.getJanisNode(interRefs);
				return endfMaterialIntegralData.getRows(reactionId, interLibraries);
			}
		} catch (JanisConnectionException e) {
			output.checkerException(e.getMessage(), e);
		}
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * Builds the ref of the material's integral-data node from the set's common connection,
	 * datatype, category and material, under the general-information datablock. It then tries each
	 * member's dataset in turn and returns null when none has such a node or on a connection
	 * error.
	 */
	private AbsoluteRefs getIntegralDataRefs(AbsoluteRefsSet endfRefsSet) {
		try {
			AbsoluteRefs interRefs = new AbsoluteRefs();
			interRefs.setConnectionId(endfRefsSet.getCommonConnectionId());
			interRefs.setDatatypeId(endfRefsSet.getCommonDatatypeId());
			interRefs.setCategoryId(endfRefsSet.getCommonCategoryId());
			interRefs.setMaterialId(endfRefsSet.getCommonMaterialId());
			interRefs.setDatablockId(MaterialDatablockId.GENERAL_INFORMATION);
			interRefs.setDataId(0, ENDFMaterialIntegralData.ID);
			AbsoluteRefsSet.AbsoluteRefsIterator it = endfRefsSet.iteratorAbsoluteRefs();
			// the first dataset of the set that holds integral data wins
			while ( it.hasNext() )  {
				AbsoluteRefs nodeRefs = (AbsoluteRefs)it.next();
				interRefs.setDatasetId(nodeRefs.getDatasetId());
				// A non-absolute ref ends the search at once with null, without trying the
				// remaining datasets.
				if (! interRefs.isAbsolute()) return null;
				if ( connection.isJanisNodePresent(interRefs) ) {
					return interRefs; 
				} else {
					// Clearing the dataset keeps a rejected id from staying in the refs when the
					// loop ends.
					interRefs.setDatasetId((DataSetId)null);
				}
			}
		} catch (JanisConnectionException e) {
			output.checkerException(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Runs one EXFOR search seeded from the ENDF refs and turns each hit into absolute refs. Hits
	 * without relative refs are ignored and the hash set collapses duplicates. On a search or
	 * connection error, whatever was collected so far is returned.
	 */
	private AbsoluteRefsSet searchEXFOR(AbsoluteRefsSet endfRefsSet) {
		EXFOR_SearchParameters exforSearchParameters = new EXFOR_SearchParameters();
		exforSearchParameters.initializeWith(endfRefsSet);
		AbsoluteRefsSet result = new AbsoluteRefsHashSet();
		EXFOR_SearchResults searchResults = null;
		try{
			searchResults = (EXFOR_SearchResults)connection.search(exforSearchParameters);	// EXFOR
			while ( searchResults.hasNext() ) {
				EXFOR_SearchResult sr = (EXFOR_SearchResult)searchResults.next();
				if ( sr.getRelativesRefs() == null) continue;
				AbsoluteRefs r = new AbsoluteRefs(sr.getRelativesRefs());
				// The connection id is set on each copy so the refs point at this connection when
				// loadData fetches them.
				r.setConnectionId(connection.getConnectionId());
				result.add(r);
			}
		} catch (JanisConnectionException e) {
			output.checkerException(e.getMessage(), e);
		} catch (SearchException e) {
			output.checkerException(e.getMessage(), e);
		} finally {
			// Results are closed even after an error; a failure while closing is only reported.
			try {
				if (searchResults != null) searchResults.close();
			} catch (SearchException e) {
				output.checkerException(e.getMessage(), e);
			}
		}
		return result;
	}
	
	/**
	 * Keeps an EXFOR producer only if all of these hold: it is an EXFOR_DataPart under a DATA
	 * heading, its Y headings describe a reaction, its entry and subentry are outside the excluded
	 * lists below, its reaction has a single component, and that component's SF4 is empty or fits
	 * number-letters-number. Other producer types are dropped, which keeps the later casts in
	 * buildPlotterState valid.
	 */
	private Map filterEXFORData(Map exforDataMap) {
		Map result = new HashMap();
		
//		CHANNELS ARE DESCRIBED IN ANGSTROM
		
		String[] angstromEntries = new String[] {
				"10156",	"10345",	"11786",	"11809",	"12593",	"12617",	"13045",	"13468",
				"21336",
				"21369",	"21369"
		};
		// Subentries are matched by their accession.subaccession string and entries by accession
		// number alone, so a listed entry drops all of its subentries.
		String[] angstromSubentries = new String[] {
				"10185.002",	"10495.002",	"11198.003",	"11198.005",	"11258.002",	"11258.003",	"11258.004",	"11301.002",	
				"11301.003",	"11301.004",	"11301.005",	"11783.003",	"11783.004",	"11783.005",	"11973.002",	"11974.002",	
				"12150.002",	"12243.002",	"12243.005",	"12666.002",	"12674.003",	"12675.002",	"12675.003",	"12861.002",	
				"13652.002",	"13652.003",	"13652.004",	"13652.005",	"13652.006",	"13652.007",	"14213.002",	"30226.003",	
				"30342.002",	"40049.002"
		};
		
		Iterator it = exforDataMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			AbsoluteRefs exforRefs = (AbsoluteRefs)entry.getKey();
			PlotProducer pp = (PlotProducer)entry.getValue();
			if (pp instanceof EXFOR_DataPart) {
				EXFOR_DataPart exforDataPart = (EXFOR_DataPart)pp;
				if (! exforDataPart.getEXFOR_DataPartId().getMainHeadingCodeStr().startsWith("DATA")) continue;
				EXFOR_DataVariables.HeadingsGroup yGroup = exforDataPart.getYHeadingsGroup();
				EXFOR_Reaction reaction = exforDataPart.getParentEXFOR_Data().getDescribedReaction(yGroup);
				if (reaction == null) continue;
				EXFOR_DataId x4Id = exforDataPart.getParentEXFOR_Data().getEXFOR_DataId();
				if (ArraysToolbox.contains(angstromEntries, x4Id.getAccessionNumber())) continue;
				if (ArraysToolbox.contains(angstromSubentries, x4Id.getAccSubaccNumberString())) continue;
				if (reaction.getComponents().size() > 1) continue;
				EXFOR_ReactionImpl reactionComponent = (EXFOR_ReactionImpl)reaction.getComponents().get(0);
				String sf4 = reactionComponent.getSF(4);
				// An SF4 such as "26-FE-56" fits the pattern and is kept, and so is a missing or
				// empty SF4. A value such as "26-FE-NAT" fails the pattern and excludes the set.
				if (sf4 != null && sf4.length() > 0 && ! sf4.matches("\\d+-[A-Za-z]+-\\d+")) continue;
				result.put(exforRefs, pp);
			}
		}
		return result;
	}
	
	/**
	 * Builds the state from a copy of the configured settings, with a manual title and either the
	 * configured ranges or automatic ones. EXFOR sets are added first, then ENDF data library by
	 * library. An ENDF entry whose dataset matches no configured library is not added.
	 */
	private PlotterState buildPlotterState(BarnBookItem bbi, Map endfDataMap, Map exforDataMap, ScaleType xScaleType, ScaleType yScaleType) throws PlottingException {
		PlotType plotType = options.getPlotType();
		PlotterState ps = new PlotterState(plotType);
		ps.setSettings(new PlotterSettings(options.getPlotterSettings()));
		ps.getSettings().getStrings().getTitle().setAutomatic(false);
		ps.getSettings().getStrings().getTitle().setManualText(buildPlotTitle(bbi, xScaleType, yScaleType));
		ps.setXYScales(xScaleType, options.getXRange(), yScaleType, options.getYRange(), false);
		if ( options.isXRangeAuto() ) ps.autoRangeX();
		if ( options.isYRangeAuto() ) ps.autoRangeY();
		
		int nbEXFORDataSets = exforDataMap.entrySet().size();
		
		PlotMark.PlotMarkShape[] shapes = PlotMark.getAvailablesShapes();
		int iShape = 0;
		Iterator it = exforDataMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			AbsoluteRefs exforRefs = (AbsoluteRefs)entry.getKey();
			PlotProducer pp = (PlotProducer)entry.getValue();
			PlotData plotData = ps.addPlotProducer(exforRefs, pp);
			EXFOR_DataPart exforDataPart = (EXFOR_DataPart)pp;
			int nbExforPoints = exforDataPart.getParentEXFOR_Data().getNbPoints();
			PonctualPlotProperty plotProperty = new PonctualPlotProperty(false, false);
			// A dense set (more than 1000 points) gets small filled squares and a random color.
			// With 1000 points or fewer, several sets get cycling marks and random colors, and a
			// lone set is drawn as black diagonal crosses.
			if (nbExforPoints > 1000) {
				plotProperty.setPlotMark(new PlotMark("FilledSquare", 0.2f));
				plotProperty.setColor(RandomToolbox.randomHSBColor(0.4f, 1.0f, 0.4f, 1.0f));
			} else {
				if (exforDataMap.size() > 1) {
					// The index skips shape 0 and cycles over the rest: with 5 shapes, iShape
					// 0,1,2,3,4 gives indices 1,2,3,4,1. iShape advances only for sets of at most
					// 1000 points.
					plotProperty.setPlotMark(new PlotMark(shapes[1+(iShape % (shapes.length -1))], 3.0f));
					plotProperty.setColor(RandomToolbox.randomHSBColor(0.4f, 1.0f, 0.4f, 1.0f));	
					iShape += 1;
				} else {
					plotProperty.setPlotMark(new PlotMark("CrossDiag", 3.0f));
					plotProperty.setColor(Color.black);	
				}
			}
			plotProperty.setShowXErrors(false);
			plotProperty.setShowYErrors(false);
			plotData.getPlotDataLayer(0).setPlotProperty(plotProperty);
			EXFOR_DataId exforDataId = (EXFOR_DataId)exforRefs.getDataId(0);
			// Each EXFOR set is named by its accession-subaccession string only while the set
			// count is within the configured maximum; above it, every EXFOR legend is blank.
			if (nbEXFORDataSets <= options.getNbLegendMax()) {		
				ps.getStringsManager().setManualLegendForData(exforRefs, exforDataId.getAccSubaccNumberString());
			} else {				
				ps.getStringsManager().setManualLegendForData(exforRefs, "");
			}
		}
		
		// libraries are added in reverse order of the options list
		ListIterator itLibs = options.getLibraries().listIterator(options.getLibraries().size());
		while (itLibs.hasPrevious()) {
			BarnBookOptions.Library lib = (BarnBookOptions.Library)itLibs.previous();
			Iterator libIt = endfDataMap.entrySet().iterator();
			while (libIt.hasNext()) {
				Map.Entry entry = (Map.Entry)libIt.next();
				AbsoluteRefs dataRefs = (AbsoluteRefs)entry.getKey();
				PlotProducer pp = (PlotProducer)entry.getValue();
				DataSetId datasetId = dataRefs.getDatasetId();
				// An ENDF entry is matched to a library by dataset id and takes that library's
				// plot property; its legend is the dataset id itself.
				if ( datasetId.equals(lib.getDatasetId()) ) {
					PlotData plotData = ps.addPlotProducer(dataRefs, pp);
					plotData.getPlotDataLayer(0).setPlotProperty(lib.getPlotProperty());
					ps.getStringsManager().setManualLegendForData(dataRefs, lib.getDatasetId().toString());
				}
			}	
		}
		
		return ps;
	}
	
	/**
	 * The title is the material's short name, the label of the first configured reaction with the
	 * item's MT (nothing if none matches), then the y and x scale names in lower case, joined by a
	 * hyphen, y first.
	 */
	private String buildPlotTitle(BarnBookItem bbi, ScaleType xScaleType, ScaleType yScaleType) {
		StringBuffer result = new StringBuffer();
		result.append(bbi.getKey().getMaterialId().toShortString());
		result.append(' ');
		int mt = bbi.getKey().getReactionId().getMT();
		Iterator itMts = options.getReactions().iterator();
		while (itMts.hasNext()) {
			BarnBookOptions.Reaction reaction = (BarnBookOptions.Reaction)itMts.next();
			if ( mt == reaction.getMt() ) {
				result.append(reaction.getLabel());
				break;
			}
		}
		result.append(' ');
		result.append(yScaleType.toString().toLowerCase());
		result.append('-');
		result.append(xScaleType.toString().toLowerCase());		
		return result.toString();
	}
	
	/**
	 * Parameters come only from the plot type's X variables; the producer argument plays no part
	 * in the result.
	 */
	private PlottingDataParameters buildPlottingDataParameters(PlotType plotType, PlotProducer plotProducer) {
		PlottingDataParameters result = new PlottingDataParameters(plotType.getXVariables());
		return result;
	}
	
	/**
	 * Renders the state through iText onto one page sized to the configured image. The PDF bytes
	 * go to a NullOutputStream and are discarded; the caller keeps the Graphics2DBuffer that wraps
	 * the page's graphics. Returns null when a DocumentException occurs before the buffer is
	 * created.
	 */
	private Graphics2DBuffer createPdfDocument(BarnBookItemKey key, PlotterState plotterState){
		Graphics2DBuffer g2dBuffer = null;
		OutputStream os = new NullOutputStream();
		Document document = new Document(new RectangleReadOnly(options.getImageWidth(), options.getImageHeight()));
		try {
			PdfWriter writer = PdfWriter.getInstance(document, os);
			document.open();
			document.newPage();      
			PdfContentByte cb = writer.getDirectContent();
			Graphics2D g2d = cb.createGraphics(options.getImageWidth(), options.getImageHeight(), fontMapper); 
			g2dBuffer = new Graphics2DBuffer(g2d);
			insertPlot(g2dBuffer, plotterState);
			// The graphics are disposed before the document closes so that the drawn content is
			// written into the page first.
			g2d.dispose();
			document.close();
			writer.close();
		} catch (DocumentException e) {
			output.checkerException(new StringBuffer().append("PDF page creation failed : ").append(e.toString()).toString(), e);
		}
		return g2dBuffer;
	}
	
	/**
	 * The pixel size is set before computeScales so the scales fit the output image. The painter
	 * then takes scheme, strings, scale types and ranges from the state and draws over the full
	 * image rectangle at the origin.
	 */
	private void insertPlot(Graphics2D g2d, PlotterState plotterState) {
		plotterState.getPlotterParameters().setPixelsWidth(options.getImageWidth());
		plotterState.getPlotterParameters().setPixelsHeight(options.getImageHeight());
		plotterState.computeScales();
		PlotterPainter2 painter = new PlotterPainter2(plotterState.getStringsManager());
		painter.setScheme(plotterState.getSettings().getScheme());
		painter.setStrings(plotterState.getSettings().getStrings());
		painter.setXScaleType(plotterState.getPlotterParameters().getXScaleType());
		painter.setXRange(plotterState.getPlotterParameters().getXRange());
		painter.setYScaleType(plotterState.getPlotterParameters().getYScaleType());
		painter.setYRange(plotterState.getPlotterParameters().getYRange());
		Dimension plotDimension = new Dimension(options.getImageWidth(), options.getImageHeight());
		Rectangle drawingArea = new Rectangle(0,0, plotDimension.width, plotDimension.height);
		painter.draw(g2d, drawingArea, plotterState.buildPaintedPlotDataList(plotterState.getPlotterParameters()));
	}
	
	/**
	 * Appends to the transform a uniform scale that fits the source inside the target, centred
	 * along the axis with spare room. For an 800x600 source in a 400x400 target, the target aspect
	 * of 1 is below 1.33. The transform therefore shifts y by (400 - 400/1.33)/2 = 50 and scales
	 * by 400/800 = 0.5.
	 */
	private void scaleTransform(AffineTransform at, Dimension sourceDimension, Dimension targetDimension) {
		double widthRatio = targetDimension.getWidth() / sourceDimension.getWidth(); 
		double heightRatio = targetDimension.getHeight() / sourceDimension.getHeight(); 
		double targetAspectRatio = targetDimension.getWidth() / targetDimension.getHeight();
		double sourceAspectRatio = sourceDimension.getWidth() / sourceDimension.getHeight();
		if (targetAspectRatio <= sourceAspectRatio) {
			at.translate(0, (targetDimension.getHeight() - targetDimension.getWidth() / sourceAspectRatio) / 2.0 );
			at.scale(widthRatio, widthRatio);      
		} else if (targetAspectRatio > sourceAspectRatio) {
			at.translate((targetDimension.getWidth() - targetDimension.getHeight() * sourceAspectRatio) / 2.0 , 0 );
			at.scale(heightRatio, heightRatio);      
		} 
	}
	
}
