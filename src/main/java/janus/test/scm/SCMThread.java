/*
 * Finds outlying groups of EXFOR measurements by comparing every dataset that describes the same
 * reaction and main Y heading. A data part taken from the work queue in processJanisNode, or a
 * sample reaction given in main, goes to handleEXFORReaction. That method gathers the matching
 * datasets, groups them by their X/Y variable dimensions and drops groups with too few datasets or
 * points. Each remaining group goes to handleDataDimensionsGroup, which can write a CSV of the
 * points, PNG plots and the SCM analysis. The SCM analysis rescales each axis by a fitted power
 * law and grids the rescaled space. It builds a weighted Y histogram per X cell, reports gaps of
 * empty cells as SCMOutlier entries in an SCMResult, and writes and runs a gnuplot script.
 * Coverage counters go to the shared SCMStatistics, and the SCMAlreadyDone lock keeps a
 * reaction/heading pair from being processed twice.
 */
package janus.test.scm;

import janus.Versions;
import janus.connection.pool.JanisConnectionsPool;
import janus.connection.pool.JanisReadConnections;
import janus.data.PhysDimension;
import janus.data.Variable;
import janus.data.VariableDimension;
import janus.data.dictionaries.ArcDicProvider;
import janus.data.dictionaries.ArcDicResourceProvider;
import janus.data.dictionaries.codes.DataHeadingCode;
import janus.data.dictionaries.quantities.NewQuantityCode;
import janus.data.dictionaries.quantities.WebQuantityCode;
import janus.database.DataTypeId;
import janus.db.JanisNode;
import janus.format.exfor.EXFOR_DatabaseIdConverter;
import janus.format.exfor.EXFOR_Exception;
import janus.format.exfor.data.EXFOR_Data;
import janus.format.exfor.data.EXFOR_DataId;
import janus.format.exfor.data.EXFOR_DataPart;
import janus.format.exfor.data.reaction.EXFOR_Reaction;
import janus.format.exfor.data.reaction.EXFOR_ReactionImpl;
import janus.format.exfor.data.reaction.EXFOR_ReactionParser;
import janus.format.exfor.data.reaction.EXFOR_ReactionVisitor;
import janus.format.tools.ConsumerProducerQueue;
import janus.gui.viewer.plot.PlotterPainter2;
import janus.gui.viewer.plot.PlotterScales;
import janus.gui.viewer.plot.PlotterStringsManager;
import janus.gui.viewer.plot.settings.PlotterAvailableSettings;
import janus.gui.viewer.plot.settings.PlotterSettings;
import janus.math.DoubleRange;
import janus.math.JMath;
import janus.math.units.AbstractValue;
import janus.math.units.EmptyValue;
import janus.math.units.Unit;
import janus.math.units.Value;
import janus.math.units.ValueMax;
import janus.math.units.ValueMin;
import janus.math.units.ValueMinMax;
import janus.test.CheckThread;
import janus.test.PlotterHelper;
import janus.test.compare.DataDimensions;
import janus.test.compare.exfor.CompareEXFORPoint;
import janus.test.compare.exfor.CompareEXFORPoints;
import janus.test.compare.exfor.EXFORSearchHelper;
import janus.view.plot.PlotMark;
import janus.view.plot.PlotProducer;
import janus.view.plot.PlotProperty;
import janus.view.plot.PlotType;
import janus.view.plot.PlottingDataParameters;
import janus.view.plot.PlottingException;
import janus.view.plot.PlottingPlotterParameters;
import janus.view.plot.PonctualPlotProperty;

import java.awt.Color;
import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.nea.settings.FactorySettings;
import org.nea.settings.MediaSettings;
import org.nea.settings.PersistentSettings;
import org.nea.settings.Settings;
import org.nea.tools.ArraysToolbox;
import org.nea.tools.FileToolbox;
import org.nea.tools.StringToolbox;
import org.nea.tools.TimeToolbox;

/**
 * Checker thread whose per-node hook is processJanisNode. All state below is set in the
 * constructor, and each group is processed with local arrays only.
 */
public class SCMThread
    extends CheckThread
{
    /**
     * Chooses how the power-law exponent is found: true runs the golden-section search in
     * log10(alpha), false scans a fixed grid of 120 alphas.
     */
    private static final boolean USE_GOLDEN_SECTION_SEARCH=true;
    /**
     * When true, X and Y errors are each counted once, 20 bins are used per axis and detection
     * uses scmDetection. When false, X errors are ignored, Y errors are doubled, 19 bins are used
     * and detection uses scmDetectionNS.
     */
    private static final boolean SCM_COMPATIBLE=false;

    private SCMOptions scmOptions;
    private SCMThreadOutput output;
    /**
     * Shared lock registry consulted only by processJanisNode, so a caller that goes straight to
     * handleEXFORReaction may leave it null.
     */
    private SCMAlreadyDone alreadyDone;
    /**
     * Receives the coverage counters for each stage ("1-…" to "4-…") and the datatype/web-quantity
     * category of every group that reaches the output step.
     */
    private SCMStatistics stats;
    private JanisReadConnections connections;
    private EXFORSearchHelper exforSearchHelper;
    private PlotterHelper plotterHelper;

    /**
     * Percentage format used only by the message in scmDetectionOLDGroupGap, e.g. 0.6667 prints as
     * "66.67%".
     */
    private static final DecimalFormat dfNbPointsPercentage=new DecimalFormat("0.00%");

    /**
     * Infix visitor that flags a reaction once any component carries one of the listed general
     * modifiers. Operators are ignored, so in a combination one flagged component is enough to
     * skip the whole reaction.
     */
    private static class SkippedReactionsVisitor
        implements EXFOR_ReactionVisitor
    {
         /**
          * Compared for exact equality with each "/"-separated piece of a component's general
          * modifiers.
          */
         private static final String[] skippedGeneralModifers={"FCT","MSC","RAW","REL"};
         private boolean skip;

         public SkippedReactionsVisitor() {
             skip=false;
         }

         public boolean getResult() {
             return skip;
         }

         /**
          * Splits the modifier string on "/" and tests every piece. "RAW/FCT" sets skip on its
          * first match, while a string such as "RAWX" matches nothing. The break leaves only the
          * inner loop, which is harmless because skip never goes back to false.
          */
         public void visitComponent(EXFOR_ReactionImpl reactionComponent) {
             String glm=reactionComponent.getGeneralModifiers();
             String[] glms=glm.split("/");
             for (int i=0;i<skippedGeneralModifers.length;i++)
                 for (int j=0;j<glms.length;j++)
                     if (skippedGeneralModifers[i].equals(glms[j])) {
                         skip=true;
                         break;
                     }
         }

         /**
          * Operator callbacks do nothing here, because only the modifiers of each component matter
          * for skipping.
          */
         public void visitCombinationBegin() {
         }
         public void visitCombinationEnd() {
         }
         public void visitDifference() {
         }
         public void visitObsoleteOperator() {
         }
         public void visitProduct() {
         }
         public void visitRatio() {
         }
         public void visitRatioIndepVars() {
         }
         public void visitSum() {
         }
         public void visitTautology() {
         }
    }

    /**
     * Infix visitor that yields a database datatype and a web-quantity code only for a reaction
     * made of one simple component. Any operator, a component with no dictionary-236 quantity, or
     * a failed conversion marks the reaction as skipped and clears both results.
     */
    private static class ReactionFolderVisitor
        implements EXFOR_ReactionVisitor
    {
         private ArcDicProvider dicProvider;
         private boolean skip;
         private DataTypeId dataTypeId;
         private WebQuantityCode webQuantityCode;

         public ReactionFolderVisitor(ArcDicProvider dicProvider) {
             this.dicProvider=dicProvider;
             this.dataTypeId=null;
             this.webQuantityCode=null;
             this.skip=false;
         }

         public DataTypeId getDataTypeId() { return dataTypeId; }
         public WebQuantityCode getWebQuantityCode() { return webQuantityCode; }

         /**
          * Once skip is set, later components return early, so the null results stay in place even
          * if a valid component follows.
          */
         public void visitComponent(EXFOR_ReactionImpl reactionComponent) {
             if (skip) return;
             // Without a dictionary-236 quantity there is nothing to map to a web quantity, so the
             // reaction is skipped.
             if (reactionComponent.getDic236Quantity()==null)
                 skipped();
             else {
                 String sf2=reactionComponent.getSF(2);
                 NewQuantityCode dic236Quantity=reactionComponent.getDic236Quantity();
                 // The datatype comes from the SF2 field and the web quantity from the dictionary
                 // quantity. If either conversion throws EXFOR_Exception, both results are cleared
                 // through skipped().
                 try {
                     dataTypeId=EXFOR_DatabaseIdConverter.SF2toDatatypeId(dicProvider,sf2);
                     webQuantityCode=EXFOR_DatabaseIdConverter.quantityToWebQuantity(dicProvider,dic236Quantity);
                 } catch (EXFOR_Exception e) {
                     skipped();
                 }
             }
         }

         /**
          * Sets the sticky skip flag and nulls both outputs. The caller tests these outputs for
          * null to decide whether the group can be placed in the output folder tree.
          */
         private void skipped() {
             skip=true;
             dataTypeId=null;
             webQuantityCode=null;
         }

         /**
          * Every operator callback marks the reaction as skipped, so sums, ratios, products and
          * combinations never get a folder.
          */
         public void visitCombinationBegin() {
             skipped();
         }
         public void visitCombinationEnd() {
             skipped();
         }
         public void visitDifference() {
             skipped();
         }
         public void visitObsoleteOperator() {
             skipped();
         }
         public void visitProduct() {
             skipped();
         }
         public void visitRatio() {
             skipped();
         }
         public void visitRatioIndepVars() {
             skipped();
         }
         public void visitSum() {
             skipped();
         }
         public void visitTautology() {
             skipped();
         }
    }

    /**
     * One axis value of a point as a value interval (valMin..valMax) plus an interval widened by
     * the errors. For Y, scmLimitYLowError may later change the widened bounds in place, while
     * scaling always builds new instances.
     */
    private static class SCMPoint
    {
        /** The X or Y value of the data point. */
        public double valMin,valMax;
        /** The X or Y value and the error of the data point. */
        public double valWithErrMin,valWithErrMax;

        public SCMPoint(double valMin,double valMax,double valWithErrMin,double valWithErrMax) {
            // NaN in any bound is rejected. A negative value passed through the power scaling
            // turns into NaN and ends up here, which is why negatives are filtered or clamped
            // before scaling.
            if (Double.isNaN(valMin) || Double.isNaN(valMax) || Double.isNaN(valWithErrMin) || Double.isNaN(valWithErrMax))
                throw new IllegalArgumentException("valMin="+valMin+" valMax="+valMax+" valWithErrMin="+valWithErrMin+" valWithErrMax="+valWithErrMax);
            this.valMin=valMin;
            this.valMax=valMax;
            this.valWithErrMin=valWithErrMin;
            this.valWithErrMax=valWithErrMax;
        }

        /**
         * Midpoint of the value interval, e.g. valMin=2 and valMax=4 give 3. It is used as the
         * single coordinate for sorting, normalising, X-binning and plotting.
         */
        public double getValMean() {
            return (valMin+valMax)/2.0;
        }
    }

    /**
     * One Y cell of a histogram: the summed fractional weight of the points landing in it and the
     * set of dataset ids that contributed.
     */
    private static class SCMHistoCell
    {
        private double value;
        private Set x4DataIds;

        public SCMHistoCell() {
            value=0.0;
            x4DataIds=new HashSet();
        }

        /**
         * Weights are the shares 1/nbCells that scmHistogram spreads over the cells a point spans,
         * so a negative weight is refused. Duplicate dataset ids collapse in the set.
         */
        public void add(double weight,EXFOR_DataId x4DataId) {
            if (weight<0.0)
                throw new IllegalArgumentException("weight < 0");
            value+=weight;
            x4DataIds.add(x4DataId);
        }

        /**
         * A cell counts as empty while it has received no positive weight. Gap detection works on
         * this test.
         */
        public boolean isEmpty() {
            return value<=0.0;
        }

        public double getValue() { return value; }
        public Set getX4DataIds() { return x4DataIds; }
    }

    /**
     * Stores the options and shared collaborators. The connection pool singleton is read here, so
     * in main it must be initialised before the thread is built.
     */
    public SCMThread(SCMOptions options,SCMAlreadyDone alreadyDone,SCMStatistics stats,String threadName,ConsumerProducerQueue queue,SCMThreadOutput output) {
        super(options,threadName,queue,output);
        this.scmOptions=options;
        this.output=output;
        this.alreadyDone=alreadyDone;
        this.stats=stats;

        // The EXFOR search helper and the plot helper share this output for their messages.
        this.connections=JanisConnectionsPool.getInstance();
        this.exforSearchHelper=new EXFORSearchHelper(connections,output);
        this.plotterHelper=new PlotterHelper(output);
    }

    /**
     * Static dictionary provider used by main and by handleDataDimensionsGroup when mapping a
     * reaction to its folder.
     */
    private static ArcDicProvider dicProvider=ArcDicResourceProvider.INSTANCE;

    /**
     * Stand-alone run over a fixed list of sample reactions. It builds settings, connections,
     * options and a console output, then calls handleEXFORReaction directly for each sample,
     * bypassing the queue and processJanisNode.
     */
    public static void main(String[] args) {
        // Read configuration
        FactorySettings factorySettings=new FactorySettings("janis_default_settings");
        // Settings are chained as successors: persistent first, then media, then the factory
        // defaults, and Settings is initialised with the head of that chain.
        MediaSettings mediaSettings=new MediaSettings();
        PersistentSettings persistentSettings=new PersistentSettings("janis_"+Versions.getVersionSettings()+"_settings.txt");
        persistentSettings.setSuccessor(mediaSettings);
        mediaSettings.setSuccessor(factorySettings);
        Settings.initialize(persistentSettings);

        // Initialisation des connexions à Janis
        System.out.println("Connections pool initialization...");
        // The connection pool is initialised from the settings and waited on before any EXFOR
        // search runs, because handleEXFORReaction queries it immediately.
        JanisConnectionsPool.getInstance().initFromSettings(true);
        JanisConnectionsPool.getInstance().waitForConnections();

        // OR mode with 5 datasets and 10 points means a group needs at least 5 datasets or at
        // least 10 points. Only plots and the SCM analysis are saved.
        SCMOptions options=new SCMOptions();
        options.setMinimaModeAnd(false);
        options.setNbDataMin(5);
        options.setNbPointsMin(10);
        options.setSavePoints(false);
        options.setSavePlots(true);
        options.setPlotterSettings(PlotterAvailableSettings.getInstance().getSettingsByName("Default"));
        options.setPlotsWidth(1280);
        options.setPlotsHeight(1024);
        options.setSaveSCM(true);

        SCMStatistics stats=new SCMStatistics();
        SCMThreadOutputConsole output=new SCMThreadOutputConsole(true);
        // alreadyDone and the queue are null here. That is acceptable only because main never
        // calls processJanisNode, the one user of alreadyDone.
        SCMThread thread=new SCMThread(options,null,stats,"SampleSetThread",null,output);

        // Each row is a reaction string followed by the main data heading code that selects the Y
        // group.
        String[][] samples={
            {"55-CS-CMP(N,A),,DE","DATA"},
        };

        long start=System.currentTimeMillis();
        for (int i=0;i<samples.length;i++) {
            // test each sample
            String reactionStr=samples[i][0];
            String mainHeadingStr=samples[i][1];
            try {
                EXFOR_Reaction reaction=EXFOR_ReactionParser.parse(dicProvider,reactionStr);
                DataHeadingCode yGroupMainHeading=dicProvider.getDataHeadingCodes().getDataHeadingCode(mainHeadingStr);
                System.out.println("--------------------------------------------------------------------------------------");
                System.out.println(reactionStr);
                // A parse error or an unknown heading raises EXFOR_Exception, which is printed and
                // skips that sample only.
                thread.handleEXFORReaction(reaction,yGroupMainHeading);
            } catch (EXFOR_Exception e) {
                e.printStackTrace();
            }
        }

        // The console output is closed before the timing summary is printed.
        output.close();
        // Statistics
        System.out.println("======================================================================================");
        System.out.println("Done "+samples.length+" testcases in "+TimeToolbox.formatTime(System.currentTimeMillis()-start));
    }

    /**
     * Queue callback: only EXFOR data parts are handled, and each one is mapped to the reaction
     * described by its Y headings group.
     */
    protected void processJanisNode(JanisNode node) {
        if (!(node instanceof EXFOR_DataPart)) return;
        stats.statsCoverage("1-EXFOR_DataPart","Seen");
        EXFOR_DataPart exforDataPart=(EXFOR_DataPart)node;
        // Cherche si ce yGroup appartient à une réaction non encore testée
        DataHeadingCode yGroupMainHeading=exforDataPart.getYHeadingsGroup().getMainHeading();
        // The reaction comes from the parent data and the Y group. When none is found, the part is
        // counted under coverage and dropped.
        EXFOR_Reaction reaction=exforDataPart.getParentEXFOR_Data().getDescribedReaction(exforDataPart.getYHeadingsGroup());
        if (reaction==null) {
            output.checkerMessage("Cannot find described reaction","yGroup: "+yGroupMainHeading);
            stats.statsCoverage("1-EXFOR_DataPart","Cannot find described reaction");
            return;
        }
        // The lock is keyed on reaction and main heading. Only the caller that gets it processes
        // the pair, and any other caller counts it as "Locked" and returns, so a pair is not
        // analysed twice across threads.
        boolean locked=alreadyDone.lock(reaction,yGroupMainHeading);
        if (!locked) {
            stats.statsCoverage("1-EXFOR_DataPart","Locked");
            return;
        }
        // Process !
        handleEXFORReaction(reaction,yGroupMainHeading);
    }

    /**
     * Collects every dataset for the reaction, keeps those whose described reaction under the
     * given main heading has the same string form, groups them by DataDimensions, and checks each
     * group against the dataset and point minima before handing it on.
     */
    private void handleEXFORReaction(EXFOR_Reaction reaction,DataHeadingCode yGroupMainHeading) {
        stats.statsCoverage("2-EXFOR_Reaction","Seen");
        // Uniquement pour les réactions simples
        SkippedReactionsVisitor visitor=new SkippedReactionsVisitor();
        // The infix walk flags reactions with an excluded general modifier, and those are counted
        // and dropped before any database search.
        reaction.acceptInfix(visitor);
        if (visitor.getResult()) {
            output.checkerMessage("Skip general modifier",reaction.getExforString());
            stats.statsCoverage("2-EXFOR_Reaction","General modifier");
            return;
        }

        // Récupère les données associées
        Map exforDataMap=exforSearchHelper.getEXFORData(reaction);
        if (exforDataMap.size()<=0) {
            // Oops
            output.checkerMessage("No available EXFOR data ??",reaction.getExforString());
            stats.statsCoverage("2-EXFOR_Reaction","No comparable data");
            return;
        }

        // Recherche les bons sous-éléments
        Map/*<DataDimensions,Map<EXFOR_DataId,CompareEXFORPoints>>*/ exforPointsByDimensions=new HashMap();
        Iterator it=exforDataMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry=(Map.Entry)it.next();
            EXFOR_DataId exforDataId=(EXFOR_DataId)entry.getKey();
            EXFOR_Data exforData=(EXFOR_Data)entry.getValue();
            // Datasets without a part for this main heading are ignored.
            EXFOR_DataPart exforDataPart=exforData.getPart(yGroupMainHeading);
            if (exforDataPart==null)
                continue;
            EXFOR_Reaction otherReaction=exforData.getDescribedReaction(exforDataPart.getYHeadingsGroup());
            // The match is done on toString, so a dataset whose described reaction prints
            // differently, or that has none, is left out even if it shares a data part.
            if (otherReaction==null || !otherReaction.toString().equals(reaction.toString()))
                continue;

            // DataDimensions is derived from the extracted points, so the grouping follows the
            // axes actually present in the data.
            CompareEXFORPoints points=CompareEXFORPoints.getEXFORPoints(exforDataPart);
            DataDimensions dim=DataDimensions.getFromEXFOR(points);

            stats.statsCoverage("3-CompareEXFORPoints","Seen");
            // Arbitrary Y units cannot be compared across datasets, so such a dataset is counted
            // and skipped.
            if (Unit.ARBITRARY.equals(points.getYPhysDimension().getUnit())) {
                output.checkerMessage("Skip ARBITRARY unit",exforDataId.toShortString());
                stats.statsCoverage("3-CompareEXFORPoints","Arbitrary Y unit");
                continue;
            }

            // The inner map is created lazily on the first dataset for a dimension key.
            Map/*<EXFOR_DataId,CompareEXFORPoints>*/ pointsMap=(HashMap)exforPointsByDimensions.get(dim);
            if (pointsMap==null)
                exforPointsByDimensions.put(dim,pointsMap=new HashMap());
            pointsMap.put(exforDataId,points);
        } // while it

        // Traiter ces réactions
        if (exforPointsByDimensions.isEmpty()) {
            // Reached when every dataset was filtered out by heading, reaction or unit.
            stats.statsCoverage("2-EXFOR_Reaction","No comparable data");
            return;
        }

        it=exforPointsByDimensions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry=(Map.Entry)it.next();
            DataDimensions dim=(DataDimensions)entry.getKey();
            Map/*<EXFOR_DataId,CompareEXFORPoints>*/ pointsMap=(HashMap)entry.getValue();

            stats.statsCoverage("4-DataDimensions Group","Seen");
            // Contrôle sur le minimum de données et de points
            int nbData=pointsMap.size();
            // The point count is the sum of getPoints().size() over every dataset in the group.
            int nbPoints=0;
            Iterator it2=pointsMap.values().iterator();
            while (it2.hasNext()) {
                CompareEXFORPoints pts=(CompareEXFORPoints)it2.next();
                nbPoints+=pts.getPoints().size();
            }
            // Example with nbDataMin=5 and nbPointsMin=10: in OR mode 3 datasets with 12 points
            // pass and 3 datasets with 8 points fail, while in AND mode both of them fail.
            boolean enoughData=(nbData>=scmOptions.getNbDataMin());
            boolean enoughPoints=(nbPoints>=scmOptions.getNbPointsMin());
            boolean modeAnd=scmOptions.isMinimaModeAnd();
            // A group that fails is reported as a checker error and skipped. The remaining groups
            // of the same reaction are still tried.
            if (!(modeAnd? (enoughData && enoughPoints) : (enoughData || enoughPoints))) {
                // skip !
                output.checkerMessage(
                    reaction.toString()+" skipped : not enough data ("+nbData+" data) "+(modeAnd?"and":"or")+" not enough points ("+nbPoints+" points)"
                );
                stats.statsCoverage("4-DataDimensions Group","< "+scmOptions.getNbDataMin()+" data and < "+scmOptions.getNbPointsMin()+" points");
                output.checkerError();
                continue;
            }

            // Traitement
            handleDataDimensionsGroup(reaction,dim,pointsMap);
        } // while it
    }

    /**
     * Maps the reaction to a datatype/web-quantity folder, records its category, writes the
     * requested outputs under that folder, and reports success. Reactions that are not simple are
     * reported as errors instead.
     */
    private void handleDataDimensionsGroup(EXFOR_Reaction reaction,DataDimensions dim,Map/*<EXFOR_DataId,CompareEXFORPoints>*/ pointsMap) {
        output.checkerMessage(reaction.toString()+" "+dim.toString(true));

        // Le dossier de ce résultat dans le catalogue WebQuantity ...
        ReactionFolderVisitor visitor=new ReactionFolderVisitor(dicProvider);
        // The folder visitor returns both codes only for a single simple component. Otherwise one
        // is null and the group is reported as an error without any output.
        reaction.acceptInfix(visitor);
        // Any operator, an unmapped quantity or a conversion error leaves a null here, so the
        // group ends as a checker error.
        if (visitor.getDataTypeId()==null || visitor.getWebQuantityCode()==null) {
            stats.statsCoverage("4-DataDimensions Group","No simple datatype/webquantity code");
            output.checkerError();
            return;
        }
        DataTypeId dataTypeId=visitor.getDataTypeId();
        WebQuantityCode webQuantityCode=visitor.getWebQuantityCode();
        String datatypeStr=dataTypeId.getCode();
        String webQuantityCodeStr=webQuantityCode.getWebQuantityCode();
        // The category is counted only for groups that get this far.
        stats.statsDatatypeCategory(datatypeStr,webQuantityCodeStr);

        // Nothing is written, and no folder is created, when none of the three outputs is
        // requested.
        if (this.scmOptions.isSavePoints() || scmOptions.isSavePlots() || scmOptions.isSaveSCM()) {
            // Output goes to <datatype>/<web quantity> relative to the working directory, and
            // mkdirs creates the whole path.
            File outputFolder=new File(datatypeStr);
            outputFolder=new File(outputFolder,webQuantityCodeStr);
            outputFolder.mkdirs();

            // The same radix is shared by the CSV, the PNGs and the gnuplot files of this group,
            // so they sort together in the folder.
            String filenameRadix=generateFileNameRadix(reaction,dim,pointsMap);
            if (scmOptions.isSavePoints()) {
                handleDataDimensionsGroupCSV(outputFolder,filenameRadix,reaction,dim,pointsMap);
            }
            if (scmOptions.isSavePlots()) {
                handleDataDimensionsGroupPlot(outputFolder,filenameRadix,reaction,dim,pointsMap);
            }
            if (scmOptions.isSaveSCM()) {
                handleDataDimensionsGroupSCM(outputFolder,filenameRadix,dataTypeId,webQuantityCode,reaction,dim,pointsMap);
            }
        }

        output.checkerSuccess();
    }

    /**
     * Builds the base file name: the dataset count zero-padded to three digits, then the reaction,
     * then each X variable symbol, all separated by spaces and made file-system friendly by
     * FileToolbox. For example, 7 datasets plotted against E give "007 <reaction> E" before
     * sanitising.
     */
    private String generateFileNameRadix(EXFOR_Reaction reaction,DataDimensions dim,Map/*<EXFOR_DataId,CompareEXFORPoints>*/ pointsMap) {
        VariableDimension[] xDims=dim.getXVariablesDimensions();
        StringBuffer sb=new StringBuffer();
        // Zero-padding to three digits makes groups sort by dataset count in a directory listing,
        // e.g. 12 becomes "012".
        sb.append(StringToolbox.rightJustisfy(pointsMap.size(),3,'0')).append(' ');
        sb.append(reaction.toString());
        for (int j=0;j<xDims.length;j++) {
            sb.append(' ');
            Variable v=xDims[j].getVariable();
            sb.append(v.getSymbol());
        }
        // The sanitising step may change characters of the reaction string, so the file name can
        // differ from the reaction text.
        return FileToolbox.safeFilename(sb.toString());
    }

    /**
     * Writes every non-negative point of the group to a semicolon-separated CSV. The columns are
     * the data file, the dataset and heading, four columns per X variable and four for Y, with Y
     * in the unscaled unit of the first dataset.
     */
    private void handleDataDimensionsGroupCSV(File outputFolder,String filenameRadix,EXFOR_Reaction reaction,DataDimensions dim,Map/*<EXFOR_DataId,CompareEXFORPoints>*/ pointsMap) {
        VariableDimension[] xDims=dim.getXVariablesDimensions();
        File outputFile=new File(outputFolder,filenameRadix+".csv");
        // An existing file is never overwritten: "radix.csv" becomes "radix csv1.csv", then "radix
        // csv2.csv", and so on.
        int iCsv=1;
        while (outputFile.exists())
            outputFile=new File(outputFolder,filenameRadix+" csv"+(iCsv++)+".csv");
        try {
            PrintWriter pw=new PrintWriter(new BufferedOutputStream(new FileOutputStream(outputFile)));
            boolean first=true;
            boolean firstPoint=true;
            PhysDimension yPhysDim=null;
            Unit yUnit=null;
            Iterator it=pointsMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry=(Map.Entry)it.next();
                EXFOR_DataId dataId=(EXFOR_DataId)entry.getKey();
                CompareEXFORPoints pts=(CompareEXFORPoints)entry.getValue();

                // The header and the Y unit come from the first dataset iterated. Every later
                // dataset is written in that same unit, and values in a unit that cannot be
                // converted are left empty.
                if (first) {
                    yPhysDim=pts.getYPhysDimension();
                    // The unscaled unit is used so that all datasets share one base unit whatever
                    // scale prefix the first one uses.
                    yUnit=yPhysDim.getUnit().getUnscaledUnit();
                    // Header
                    CompareEXFORPoint pt=(CompareEXFORPoint)pts.getPoints().iterator().next();
                    pw.print("File");
                    pw.print(";Subentry");
                    for (int i=0;i<xDims.length;i++) {
                        String symbol=xDims[i].getVariable().getSymbol();
                        String unitStr=xDims[i].getUnit().getSymbol();
                        pw.print(";"+symbol+" min ("+unitStr+")");
                        pw.print(";"+symbol+" max ("+unitStr+")");
                        pw.print(";d"+symbol+"- ("+unitStr+")");
                        pw.print(";d"+symbol+"+ ("+unitStr+")");
                    }
                    pw.print(";Y min ("+yUnit.getSymbol()+")");
                    pw.print(";Y max ("+yUnit.getSymbol()+")");
                    pw.print(";dY- ("+yUnit.getSymbol()+")");
                    pw.print(";dY+ ("+yUnit.getSymbol()+")");
                    pw.println();
                    first=false;
                }

                // Points
                String yMainHeadingStr=pts.getExforDataPart().getEXFOR_DataPartId().getMainHeadingCodeStr();
                Iterator it2=pts.getPoints().iterator();
                while (it2.hasNext()) {
                    CompareEXFORPoint pt=(CompareEXFORPoint)it2.next();
                    // Rows whose Y range starts below zero are left out of the CSV, matching the
                    // SCM analysis, which also rejects negative minima.
                    if (pt.getYValue().getRange().getMin().getSign()<0) // negative Y values are skipped
                        continue;
                    // The first column repeats the radix, so rows from several CSVs can be
                    // concatenated and still traced back to their group.
                    pw.print(filenameRadix);
                    pw.print(';');
                    pw.print(dataId.getAccSubaccNumberString());
                    pw.print('_');
                    pw.print(yMainHeadingStr);
                    // Each X variable adds the four fields built by csvValueAndErrors: min, max,
                    // negative error and positive error.
                    for (int i=0;i<xDims.length;i++)
                        pw.print(";"+csvValueAndErrors(pt.getXValueAndErrors(xDims[i].getVariable()),xDims[i].getUnit()));
                    pw.print(";"+csvValueAndErrors(pt.getYValueAndErrors(),yUnit));
                    pw.println();
                }
            } // while it
            pw.close();
        } catch (IOException e) {
            output.checkerException("Cannot save CSV",e);
        }
    }

    /**
     * Returns exactly four semicolon-separated fields, "min;max;err-;err+", with a field left
     * empty when the value is missing or its unit cannot be converted to u. This keeps every row
     * aligned with the four header columns per variable.
     */
    private String csvValueAndErrors(CompareEXFORPoint.ValueAndErrors valAndErrs,Unit u) {
        StringBuffer sb=new StringBuffer();
        // Valeur
        AbstractValue av=valAndErrs.getVal();
        Value errNeg=valAndErrs.getErrNeg();
        Value errPos=valAndErrs.getErrPos();
        // An empty value still produces two empty fields, so the column count stays the same.
        if (av instanceof EmptyValue) {
            // Pas de valeur
            sb.append(";");
        } else {
            // Au moins 1 valeur
            Value vmin=av.getRange().getMin();
            Value vmax=av.getRange().getMax();
            // Both ends must convert to u, otherwise the two value fields are left empty.
            if (vmin.getUnit().isHomogeneous(u) && vmax.getUnit().isHomogeneous(u)) {
                // A single value prints its own min and max. A lower bound (ValueMin) prints its
                // min twice, an upper bound its max twice, and a range prints both ends. Any other
                // value type prints its class name in the min field.
                if (av instanceof Value)
                    sb.append(vmin.bigDecimalValue(u).toEngineeringString()).append(";").append(vmax.bigDecimalValue(u).toEngineeringString());
                else if (av instanceof ValueMin)
                    sb.append(vmin.bigDecimalValue(u).toEngineeringString()).append(";").append(vmin.bigDecimalValue(u).toEngineeringString());
                else if (av instanceof ValueMax)
                    sb.append(vmax.bigDecimalValue(u).toEngineeringString()).append(";").append(vmax.bigDecimalValue(u).toEngineeringString());
                else if (av instanceof ValueMinMax)
                    sb.append(vmin.bigDecimalValue(u).toEngineeringString()).append(";").append(vmax.bigDecimalValue(u).toEngineeringString());
                else
                    sb.append(av.getClass().getName()).append(";");
            } else
                sb.append(";");
        }
        // Err-
        sb.append(";");
        // Errors in a unit that cannot be converted, or absent errors, leave their field empty
        // while the separator is still written.
        if (errNeg!=null && errNeg.getUnit().isHomogeneous(u))
            sb.append(errNeg.bigDecimalValue(u).toEngineeringString());
        // Err+
        sb.append(";");
        if (errPos!=null && errPos.getUnit().isHomogeneous(u))
            sb.append(errPos.bigDecimalValue(u).toEngineeringString());

        return sb.toString();
    }

    /**
     * Draws one PNG per X variable of the group, with every dataset as a coloured layer and the
     * reaction as the title. A plotting failure is reported and the next variable is still tried.
     */
    private void handleDataDimensionsGroupPlot(File outputFolder,String filenameRadix,EXFOR_Reaction reaction,DataDimensions dim,Map/*<EXFOR_DataId,CompareEXFORPoints>*/ pointsMap) {
        VariableDimension[] xDims=dim.getXVariablesDimensions();

        // Several X variables give several images, each plotting Y against one variable.
        for (int i=0;i<xDims.length;i++) {
            Variable xVar=xDims[i].getVariable();

            // Plotter dimensions
            Dimension plotDimension=new Dimension(scmOptions.getPlotsWidth(),scmOptions.getPlotsHeight());

            // Scales are computed from all datasets against this X variable, so every layer shares
            // the same axes.
            try {
                // Plotter params
                PlottingPlotterParameters plotterParams=buildPlotterParams(xVar,pointsMap);

                // Plotter settings
                PlotterSettings plotterSettings=new PlotterSettings(scmOptions.getPlotterSettings());
                // A manual title replaces the automatic one, so the image shows the reaction
                // string.
                plotterSettings.getStrings().getTitle().setAutomatic(false);
                plotterSettings.getStrings().getTitle().setManualText(reaction.toString());

                // Plotter strings
                PhysDimension yPhysDim=new PhysDimension("Y",dim.getYUnit());
                PlotterStringsManager stringsManager=new PlotterStringsManager(xVar,yPhysDim);
                // PlotProducer
                List paintedPlotDataList=buildPaintedPlotDataList(pointsMap,plotterParams);

                // Filename
                String filenameWithXRadix=(xDims.length>1)?(filenameRadix+" ["+xVar.getSymbol().replaceAll("\u03bc","\u00b5")+"]"):filenameRadix;
                // The X symbol is added in brackets only when there are several X variables, with
                // the Greek small mu replaced by the micro sign in file names. Existing files are
                // again avoided with a " plotN" suffix.
                File outputFile=new File(outputFolder,filenameWithXRadix+".png");
                int iPlot=1;
                // The loop moves on to " plot1.png", " plot2.png", and so on until it finds a name
                // that is free.
                while (outputFile.exists())
                    outputFile=new File(outputFolder,filenameWithXRadix+" plot"+(iPlot++)+".png");
                // Render & save
                plotterHelper.renderAndSave(plotDimension,plotterParams,plotterSettings,stringsManager,paintedPlotDataList,outputFile);
            } catch (PlottingException e) {
                output.checkerException("Cannot plot",e);
            }
        }
    }

    /**
     * Builds the plotter parameters for one X variable. It lets PlotterScales compute the ranges
     * and scale types from every dataset's layer, then copies the computed values into the
     * parameters.
     */
    private PlottingPlotterParameters buildPlotterParams(Variable xVariable,Map/*<EXFOR_DataId,CompareEXFORPoints>*/ pointsMap) throws PlottingException {
        PlottingPlotterParameters result=new PlottingPlotterParameters();
        result.setPixelsWidth(scmOptions.getPlotsWidth());
        result.setPixelsHeight(scmOptions.getPlotsHeight());
        result.setXVariable(xVariable);

        // COMPUTE mode on both ranges and scale types makes computeScales derive them from the
        // layers rather than from any stored manual values.
        PlotterScales plotterScales=new PlotterScales();
        // force compute
        plotterScales.setXRangeMode(PlotterScales.COMPUTE);
        plotterScales.setYRangeMode(PlotterScales.COMPUTE);
        plotterScales.setXScaleTypeMode(PlotterScales.COMPUTE);
        plotterScales.setYScaleTypeMode(PlotterScales.COMPUTE);
        List layers=new ArrayList();
        Iterator it=pointsMap.values().iterator();
        while (it.hasNext()) {
            CompareEXFORPoints compareEXFORPoints=(CompareEXFORPoints)it.next();
            PlotProducer pp=compareEXFORPoints.getExforDataPart();
            PlottingDataParameters ppDataParams=buildPlottingDataParameters(pp.getPlotTypeNeeded(),pp);
            layers.add(new PlotterScales.Layer(pp,ppDataParams,pp.getDefaultPlotProperty()));
        }
        // computeScales works on the whole list of layers, so the resulting ranges cover all
        // datasets together.
        plotterScales.computeScales(layers,result);
        // save values, force manual
        result.setXRange(plotterScales.getXRange());
        result.setYRange(plotterScales.getYRange());

        result.setXScaleType(plotterScales.getXScaleType());
        result.setYScaleType(plotterScales.getYScaleType());
        plotterScales.setXRangeMode(PlotterScales.MANUAL);
        plotterScales.setYRangeMode(PlotterScales.MANUAL);
        plotterScales.setXScaleTypeMode(PlotterScales.MANUAL);
        plotterScales.setYScaleTypeMode(PlotterScales.MANUAL);

        return result;
    }

    /**
     * Data parameters carry only the plot type's X variables, and the producer argument is not
     * read.
     */
    private PlottingDataParameters buildPlottingDataParameters(PlotType plotType,PlotProducer plotProducer) {
        // TODO : Use Y and Z user access ?!
        PlottingDataParameters result=new PlottingDataParameters(plotType.getXVariables());

        return result;
    }

    /**
     * Builds one legend entry with one layer per dataset, each with its own colour and marker, in
     * the iteration order of the map.
     */
    private List buildPaintedPlotDataList(Map/*<EXFOR_DataId,CompareEXFORPoints>*/ pointsMap,PlottingPlotterParameters plotterParams) throws PlottingException {
        List result=new ArrayList();
        int iPlotProps=0;
        // Colours cycle every eight datasets, e.g. the tenth dataset (index 9) gets index 9 % 8 =
        // 1, red.
        Color[] colors={Color.blue,Color.red,Color.green,Color.cyan,Color.darkGray,Color.magenta,Color.orange,Color.pink};
        PlotMark.PlotMarkShape[] pmShapes=PlotMark.getAvailablesShapes();

        Iterator it=pointsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry=(Map.Entry)it.next();
            EXFOR_DataId dataId=(EXFOR_DataId)entry.getKey();
            CompareEXFORPoints compareEXFORPoints=(CompareEXFORPoints)entry.getValue();

            // Plot property
            PlotProducer pp=compareEXFORPoints.getExforDataPart();
            PlotType plotType=pp.getPlotTypeNeeded();
            PlotProperty plotProperty=pp.getDefaultPlotProperty();
            // The colour is set on the property returned by getDefaultPlotProperty, which is then
            // attached to this dataset's layer.
            plotProperty.setColor(colors[iPlotProps%colors.length]);
            if (plotProperty instanceof PonctualPlotProperty) {
                PonctualPlotProperty ponctualPlotProperty=(PonctualPlotProperty)plotProperty;
                ponctualPlotProperty.setShowXErrors(true);
                ponctualPlotProperty.setShowYErrors(true);
                // Datasets with more than 1000 points all use the first marker shape. Smaller ones
                // cycle through the other shapes, using index 1 + (i mod (shapeCount-1)), so shape
                // 0 is kept for the dense datasets.
                if (compareEXFORPoints.getPoints().size()>1000)
                    ponctualPlotProperty.setPlotMark(new PlotMark(pmShapes[0],5));
                else
                    ponctualPlotProperty.setPlotMark(new PlotMark(pmShapes[1+(iPlotProps%(pmShapes.length-1))],5));
            }
            iPlotProps++;

            // Plotter painted plot data
            PlotterPainter2.PaintedPlotData otherPpd=new PlotterPainter2.PaintedPlotData();
            // The legend shows the accession/subaccession number. The inner layer gets an empty
            // legend so the number appears only once.
            otherPpd.setLegendeString(dataId.getAccSubaccNumberString());

            PlotterPainter2.PaintedPlotDataLayer otherPpdl=new PlotterPainter2.PaintedPlotDataLayer();
            otherPpdl.setLegendeString("");
            otherPpdl.setPlotProperty(plotProperty);
            otherPpdl.setPlotProducer(pp);
            otherPpdl.setPlotterParameters(plotterParams);
            otherPpdl.setDataParameters(buildPlottingDataParameters(plotType,pp));
            otherPpd.addLayer(otherPpdl);

            result.add(otherPpd);
        }

        return result;
    }

    /**
     * Runs the SCM analysis on one group. It collects the complete non-negative points, fits a
     * power-law scale per axis, grids the scaled space, builds a Y histogram for each X cell and
     * detects gaps, then writes the gnuplot files and reports an SCMResult.
     */
    private void handleDataDimensionsGroupSCM(File outputFolder,String filenameRadix,DataTypeId dataTypeId,WebQuantityCode webQuantityCode,EXFOR_Reaction reaction,DataDimensions dim,Map/*<EXFOR_DataId,CompareEXFORPoints>*/ pointsMap) {
        VariableDimension[] xDims=dim.getXVariablesDimensions();

        // In the default mode X errors count zero times and Y errors twice. For example y=10 with
        // errors 1 and 2 gives a widened interval of 8..14, and each X interval equals its value
        // interval.
        double xErrorCoeff=(SCM_COMPATIBLE?1:0);
        double yErrorCoeff=(SCM_COMPATIBLE?1:2);

        // Prépare les X et Y
        // Tableaux temporaires trop grands
        int nbPointsMax=0;
        // getNbPointsTotal is used as an upper bound for the temporary arrays, which are trimmed
        // to the kept count afterwards.
        for (Iterator it=pointsMap.values().iterator();it.hasNext();) {
            CompareEXFORPoints pts=(CompareEXFORPoints)it.next();
            nbPointsMax+=pts.getNbPointsTotal();
        }
        // The arrays are parallel by point index: xsTmp[dim][i], ysTmp[i] and x4DataIdsTmp[i] all
        // describe the same kept point.
        SCMPoint[][] xsTmp=new SCMPoint[xDims.length][nbPointsMax];
        SCMPoint[] ysTmp=new SCMPoint[nbPointsMax];
        EXFOR_DataId[] x4DataIdsTmp=new EXFOR_DataId[nbPointsMax];
        // Remplit avec les vrais points
        int nbPoints=0;
        // The Y unit is fixed from the first dataset (unscaled), and every dataset's Y is
        // converted to it. A point whose Y cannot be converted is dropped as incomplete.
        Unit yUnit=null;
        for (Iterator it=pointsMap.entrySet().iterator();it.hasNext();) {
            Map.Entry entry=(Map.Entry)it.next();
            EXFOR_DataId dataId=(EXFOR_DataId)entry.getKey();
            CompareEXFORPoints pts=(CompareEXFORPoints)entry.getValue();
            for (Iterator itPts=pts.getPoints().iterator();itPts.hasNext();) {
                CompareEXFORPoint pt=(CompareEXFORPoint)itPts.next();
                // A point is kept only if every X dimension and the Y produce an SCMPoint. An
                // empty value, a negative minimum, an unconvertible unit or an unknown value type
                // drops it.
                boolean complete=true;
                // X
                SCMPoint[] xs=new SCMPoint[xDims.length];
                for (int iDim=0;iDim<xDims.length;iDim++) {
                    // keepNegatives=false makes negative X minima drop the point, so every kept X
                    // value can be raised to 1/alpha without producing NaN.
                    xs[iDim]=scmValueAndErrors(pt.getXValueAndErrors(xDims[iDim].getVariable()),xDims[iDim].getUnit(),/*keepNegatives*/false,xErrorCoeff);
                    complete=complete && xs[iDim]!=null;
                }
                // Y
                if (yUnit==null) yUnit=pts.getYPhysDimension().getUnit().getUnscaledUnit();
                // Y also rejects negative minima, but the doubled negative error can still push
                // valWithErrMin below zero. scmLimitYLowError handles that before scaling.
                SCMPoint y=scmValueAndErrors(pt.getYValueAndErrors(),yUnit,/*keepNegatives*/false,yErrorCoeff);
                complete=complete && y!=null;
                // Prend le point si valable
                if (complete) {
                    // Kept points are packed with no holes, so nbPoints is both the count and the
                    // next free index.
                    for (int iDim=0;iDim<xDims.length;iDim++)
                        xsTmp[iDim][nbPoints]=xs[iDim];
                    ysTmp[nbPoints]=y;
                    x4DataIdsTmp[nbPoints]=dataId;
                    nbPoints++;
                }
            }
        }
        // Recopie la place nécessaire
        SCMPoint[][] xs/*[iXDim][iPoint]*/=new SCMPoint[xDims.length][nbPoints];
        // The exact-size copies are what scaling, binning and histograms use. Their length
        // nbPoints is also the factor later undone by scmRevertPolynomialScale.
        SCMPoint[] ys/*[iPoint]*/=new SCMPoint[nbPoints];
        EXFOR_DataId[] x4DataIds=new EXFOR_DataId[nbPoints];
        for (int iDim=0;iDim<xDims.length;iDim++)
            System.arraycopy(xsTmp[iDim],0,xs[iDim],0,nbPoints);
        System.arraycopy(ysTmp,0,ys,0,nbPoints);
        System.arraycopy(x4DataIdsTmp,0,x4DataIds,0,nbPoints);

        // With no complete point there is nothing to scale, so the group returns without gnuplot
        // files or an SCMResult.
        if (nbPoints<=0) {
            output.checkerMessage("SCM : No point kept");
            return;
        }
        if (nbPoints<nbPointsMax)
            output.checkerMessage("SCM : "+nbPoints+" points kept on "+nbPointsMax);

        // On ajuste manuellement l'erreur basse de la valeur si négative -> valeur minimale
        scmLimitYLowError(ys);

        // Buffers for minimize graphs
        int minimizePointsKept=400;
        // These 400-slot buffers record every alpha tried and its cost for the gnuplot "C" plot.
        // Unused slots stay 0, which marks the end when the data file is written.
        double[][] minimizeAlphasXs=new double[xDims.length][minimizePointsKept];
        double[][] minimizeXRs=new double[xDims.length][minimizePointsKept];
        double[] minimizeAlphasY=new double[minimizePointsKept];
        double[] minimizeYRs=new double[minimizePointsKept];

        // Trouve l'alpha optimal, d'abord pour les X puis pour les Y
        double[] alphaXs=new double[xDims.length];
        // Each X axis gets its own alpha, fitted independently on its sorted normalised means, and
        // is then rescaled with it.
        SCMPoint[][] xsPoly=new SCMPoint[xDims.length][/*nbPoints*/];
        for (int iDim=0;iDim<xDims.length;iDim++) {
            // The same buffers passed here are later written as blocks CX0, CX1, and so on in the
            // data file.
            alphaXs[iDim]=scmOptimalAlpha(xs[iDim],minimizeAlphasXs[iDim],minimizeXRs[iDim]);
            xsPoly[iDim]=scmPolynomialScale(xs[iDim],alphaXs[iDim]);
        }

        // Y is fitted and rescaled the same way, after its low error bounds have been clamped to
        // non-negative values.
        double alphaY=scmOptimalAlpha(ys,minimizeAlphasY,minimizeYRs);
        SCMPoint[] ysPoly=scmPolynomialScale(ys,alphaY);

        // The fitted exponents are printed to standard output, e.g. "Alphas: E->1.52 Y->0.87".
        StringBuffer sb=new StringBuffer();
        sb.append("Alphas:");
        for (int iDim=0;iDim<xDims.length;iDim++) {
            sb.append(" ");
            sb.append(xDims[iDim].getVariable().getSymbol());
            sb.append("->");
            sb.append(alphaXs[iDim]);
        }
        sb.append(" Y->");
        sb.append(alphaY);
        System.out.println(sb.toString());

        // Detection algorithm
        int nbXBins=SCM_COMPATIBLE?20:19;
        // Each axis is cut into this many equal-width cells over the scaled range, which gives 20
        // edges in the default mode.
        int nbYBins=SCM_COMPATIBLE?20:19;

        // Les cellules
        int totalNbXBins=1;
        // xBins[dim] holds the cell edges. An axis whose points all share one value gets a single
        // edge and is treated as a single cell by the loops below.
        double[][] xBins=new double[xDims.length][]/*bins*/;
        for (int iDim=0;iDim<xDims.length;iDim++) {
            // X edges span only the point means, because the histogram places each point in an X
            // cell by its mean.
            xBins[iDim]=scmDiscretizeAxis(nbXBins,xsPoly[iDim],false);
            if (xBins[iDim].length>1) // Discretisation sur une seule valeur -> pas d'outlier possible ...
                totalNbXBins*=xBins[iDim].length-1;
        }
        // Y edges span the widened intervals too, so every point's Y error range falls inside the
        // histogram; scmHistogram throws otherwise.
        double[] yBins=scmDiscretizeAxis(nbYBins,ysPoly,true/*withErrors*/);

        // Revert l'axe des X et Y pour l'echelle originale, plus facile pour GNUPLOT :-)
        double[][] xBinsOrigScale=new double[xBins.length][];
        // The edges are mapped back to the original scale with the same alpha and nbPoints used
        // for scaling, and the outliers carry these values for reporting.
        for (int i=0;i<xBinsOrigScale.length;i++)
            xBinsOrigScale[i]=scmRevertPolynomialScale(xBins[i],alphaXs[i],nbPoints);
        double[] yBinsOrigScale=scmRevertPolynomialScale(yBins,alphaY,nbPoints);

        // Histogramme uniquement sur les X
        double weightPointsCounted=0;
        // The index vector works like a mixed-radix counter: dimension 0 changes fastest, and a
        // carry moves to the next dimension when a digit reaches its cell count.
        int[] xBinIdxs=new int[xDims.length];
        List outliers=new ArrayList();
        boolean more=true;
        // Each pass handles one X cell. Its histogram counts only points whose X means fall in
        // that cell.
        do {
            // Contruction de l'histogramme dans ce bin X
            SCMHistoCell[] histo=scmHistogram(xBins,xBinIdxs,yBins,xsPoly,ysPoly,x4DataIds,/*withXErrors*/false,/*withYErrors*/true);
            // Contrôle que tous les points du bin sont dans l'histogramme
            double sumHisto=0.0;
            // Every point spreads a total weight of 1 over the Y cells it spans, so this sum is
            // the number of points in the X cell.
            for (int i=0;i<histo.length;i++)
                sumHisto+=histo[i].getValue();
            // Summed over all X cells, the total should equal nbPoints, which is checked after the
            // loop.
            weightPointsCounted+=sumHisto;

            // Empty X cells are skipped, since detection normalises by the histogram total.
            if (sumHisto>0.0) {
                // Détection dans l'histogramme
                if (SCM_COMPATIBLE)
                    outliers.addAll(scmDetection(xBins,xBinIdxs,yBins,histo,xDims,xBinsOrigScale,yBinsOrigScale));
                else
                    outliers.addAll(scmDetectionNS(xBins,xBinIdxs,yBins,histo,xDims,xBinsOrigScale,yBinsOrigScale));
            }

            // Counter step. Example with two axes of 19 cells each: [18,0] becomes [19,0], carries
            // to [0,1], and from [18,18] the carry runs off the end, which stops the loop.
            xBinIdxs[0]++;
            int inc=0;
            int i;
            // An axis with a single edge has a cell count of 0, so its digit is always reset and
            // carried through. It stays at 0 and never adds passes.
            for (i=0;i<xBinIdxs.length && (xBinIdxs[i]+inc)>=(xBins[i].length-1);i++) {
                xBinIdxs[i]=0;
                inc=1;
            }
            // A carry that cannot be absorbed by any higher dimension means every cell has been
            // visited.
            if (inc>0) {
                if (i<xBinIdxs.length && (xBinIdxs[i]+inc)<(xBins[i].length-1))
                    xBinIdxs[i]++;
                else
                    more=false;
            }
        } while (more);
        // Permet de détecter les points sortis des bornes : par exemple points > dernière borne Y, non inclus dans l'histogramme
        double epsilon=0.000001;
        // A total that is off by more than a relative 1e-6 means some point was not counted in any
        // X cell, and this is only reported.
        if (weightPointsCounted<(1.0-epsilon)*nbPoints || weightPointsCounted>(1.0+epsilon)*nbPoints)
            output.checkerMessage(">>>>>>>>> weightPointsCounted="+weightPointsCounted+", nbPoints="+nbPoints);

        // GNUPLOT image final
        scmGnuplot(outputFolder,filenameRadix,xDims,xsPoly,ysPoly,alphaXs,alphaY,minimizeAlphasXs,minimizeXRs,minimizeAlphasY,minimizeYRs,xBins,yBins,outliers);

        // Handle outliers in SCM report
        SCMResult scmResult=new SCMResult(dataTypeId,webQuantityCode,pointsMap.size(),reaction,dim,outliers,totalNbXBins);
        // The result holds the datatype, web quantity, dataset count, reaction, dimensions, every
        // detected outlier and the number of X cells actually scanned.
        output.handleSCMResult(scmResult);
    }

    /**
     * Converts one value and its errors to an SCMPoint in unit u, widening the interval by
     * errorCoeff times each error. It returns null when the point cannot be used.
     */
    private SCMPoint scmValueAndErrors(CompareEXFORPoint.ValueAndErrors valAndErrs,Unit u,boolean keepNegatives,double errorCoeff) {
        // Valeur
        AbstractValue av=valAndErrs.getVal();
        Value errNeg=valAndErrs.getErrNeg();
        Value errPos=valAndErrs.getErrPos();
        // A missing value gives null, which drops the whole point.
        if (av instanceof EmptyValue) {
            // Pas de valeur
            return null;
        }

        // Au moins 1 valeur
        double errNegDouble=0.0;
        // An absent or unconvertible error counts as 0, so such a point keeps its interval but
        // gets no widening.
        if (errNeg!=null && errNeg.getUnit().isHomogeneous(u)) errNegDouble=errNeg.doubleValue(u);
        double errPosDouble=0.0;
        if (errPos!=null && errPos.getUnit().isHomogeneous(u)) errPosDouble=errPos.doubleValue(u);
        Value vMin=av.getRange().getMin();
        Value vMax=av.getRange().getMax();
        // Both range ends must convert to u, otherwise null is returned and the point is dropped.
        if (vMin.getUnit().isHomogeneous(u) && vMax.getUnit().isHomogeneous(u)) {

            double dMin=vMin.doubleValue(u);
            double dMax=vMax.doubleValue(u);
            // With keepNegatives false, a range starting below zero is rejected, because power
            // scaling of a negative base gives NaN.
            if (!keepNegatives && dMin<0.0)
                return null; // oy oy

            // Example with errorCoeff 2, value 5..5, errNeg 1 and errPos 0.5: the widened interval
            // is 3..6.
            double dErrMin=dMin-(errorCoeff*errNegDouble);
            double dErrMax=dMax+(errorCoeff*errPosDouble);

            // A single value, a lower bound and an upper bound are all treated alike, using the
            // range ends and the scaled errors.
            if (av instanceof Value)
                return new SCMPoint(dMin,dMax,dErrMin,dErrMax);
            else if (av instanceof ValueMin)
                return new SCMPoint(dMin,dMax,dErrMin,dErrMax); // pas vraiment de value actuellement ! (mais on fait avec)
            else if (av instanceof ValueMax)
                return new SCMPoint(dMin,dMax,dErrMin,dErrMax); // pas vraiment de value actuellement ! (mais on fait avec)
            else if (av instanceof ValueMinMax) {
                // A min/max range collapses to its midpoint with no width and no errors, e.g. 2..4
                // becomes (3,3,3,3).
                double m=(dMin+dMax)/2.0;
                return new SCMPoint(m,m,m,m); // intervalle -> valeur moyenne !!
            } else
                return null;  // oy oy
        } else
            return null; // oy oy, unités incompatibles
    }

    /**
     * Replaces any negative widened Y bound with the smallest valMin over all points, so power
     * scaling gets non-negative inputs. Value bounds are already non-negative because negative
     * minima were rejected earlier.
     */
    private void scmLimitYLowError(SCMPoint[] ys) {
        double lowestY=Double.NaN;
        for (int i=0;i<ys.length;i++) {
            // The smallest valMin is computed lazily, only the first time a negative bound is met,
            // and reused afterwards.
            if (ys[i].valWithErrMin<0.0) {
                if (Double.isNaN(lowestY)) {
                    lowestY=ys[0].valMin;
                    for (int j=1;j<ys.length;j++)
                        lowestY=Math.min(lowestY,ys[j].valMin);
                }
                // Example: valMin values 5, 2 and 7 with one point's lower bound at -1; that bound
                // becomes 2, which may place it above its own value.
                ys[i].valWithErrMin=lowestY;
            }
            if (ys[i].valWithErrMax<0.0) {
                if (Double.isNaN(lowestY)) {
                    lowestY=ys[0].valMin;
                    for (int j=1;j<ys.length;j++)
                        lowestY=Math.min(lowestY,ys[j].valMin);
                }
                ys[i].valWithErrMax=lowestY;
            }
        }
    }

    /**
     * Min-max normalisation to 0..1, e.g. 2, 4 and 6 become 0, 0.5 and 1. When all values are
     * equal, each is divided by the maximum instead, so nonzero equal values all become 1.
     */
    private double[] scmNormalize(double[] x) {
        double min=ArraysToolbox.min(x);
        double max=ArraysToolbox.max(x);
        double[] r=new double[x.length];
        for (int i=0;i<r.length;i++)
            if (min==max)
                r[i]=x[i]/max;
            else
                r[i]=(x[i]-min)/(max-min);
        return r;
    }

    /**
     * Fits the exponent alpha for one axis. The switch chooses a golden-section search over
     * log10(alpha) or the fixed 120-value grid, and both record each alpha tried with its cost in
     * the given arrays.
     */
    private double scmOptimalAlpha(SCMPoint[] xs,double[] alphas,double[] functionValues) {
        if (USE_GOLDEN_SECTION_SEARCH)
            return scmOptimalAlpha_GoldenSectionSearch(xs,alphas,functionValues);
        else
            return scmOptimalAlpha_SCM(xs,alphas,functionValues);
    }

    /**
     * Golden-section minimisation of the cost over t = log10(alpha) in [-2,4], i.e. alpha from
     * 0.01 to 10000. Each evaluation is stored in alphas/functionValues in order, so those arrays
     * must be long enough for the iteration count.
     */
    private double scmOptimalAlpha_GoldenSectionSearch(SCMPoint[] xs,double[] alphas,double[] functionValues) {
        if (alphas.length!=functionValues.length)
            throw new IllegalArgumentException("alphas must be of size functionValues.length");

        // The cost compares the sorted normalised means with the curve ((i+1)/n)^alpha. Sorting
        // before normalising gives a monotone 0..1 profile of the axis.
        double[] xsSortedNorm=new double[xs.length];
        for (int i=0;i<xs.length;i++)
            xsSortedNorm[i]=xs[i].getValMean();
        Arrays.sort(xsSortedNorm);
        xsSortedNorm=scmNormalize(xsSortedNorm);

        int iComputed=0;
        // The loop stops when the bracket width is at most 0.1 times |x1|+|x2|, a relative
        // tolerance on the log values.
        final double DEFAULT_TOLERANCE = 0.1;
        //Constant golden section
        final double R = 0.38187; // la section d'or
        final double C = 1 - R;

        /* On défini les valeurs pour initialiser la boucle */
        double a = -2;/* Les valeurs entre l (elle minimum */
        // b sits at t=0 (alpha=1) only to seed the two inner probes.
        double b =  0; // juste pour calculer x1 et x2
        double c =  4;/* et le max de CMT */ /* -> (a < b < c) */
        final double epsilon = DEFAULT_TOLERANCE;

        double x0, x1, x2, x3; /* les valeurs entre a et c */
        double f1, f2;  /* valeurs de la foncyiom CMT */
        double X1,X2, R1,R2; // the log values

        // x0 and x3 are the outer bracket ends, and x1 < x2 are the inner probes.
        x0=a ; // minimum
        x3=c ; // max
        // initialise les tableaux
        if ( (c-b) > (b-a) )
        {  x1=b; x2 = b+R*(c-b); }
        else
        {  x2=b; x1 = a+R*(b-a); }
        
        // Fonction CMT(x1)
        X1=Math.pow(10.0,x1);
        // With a=-2, b=0 and c=4 the right part is longer, so x1=0 and x2=0+0.38187*4≈1.527. The
        // first two costs are at alpha=1 and alpha≈33.7.
        R1=scmOptimalAlpha_functionToMinimize(xsSortedNorm,X1);
        // iComputed is the next free slot in the history. Slots never written stay 0, which later
        // ends the gnuplot block.
        alphas[iComputed]=X1; functionValues[iComputed]=R1; iComputed++;
        f1=R1; // CHI2
        X2=Math.pow(10.0, x2);
        R2=scmOptimalAlpha_functionToMinimize(xsSortedNorm,X2);
        alphas[iComputed]=X2; functionValues[iComputed]=R2; iComputed++;
        f2=R2;

        /* Méthode essentiellement itérative */
        while (Math.abs(x3-x0) > epsilon *(Math.abs(x1)+Math.abs(x2)))
        {
            // When the right probe is lower, the bracket drops its left part and a new right probe
            // is placed at C*x1+R*x3. Only one new cost is evaluated per step.
            if (f2 < f1)
            {
                // The old x2 becomes x1 and reuses its cost as f1.
                x0=x1; x1=x2; x2=C*x1+R*x3; f1=f2;
                // Chi2
                X2=Math.pow(10.0, x2);
                R2=scmOptimalAlpha_functionToMinimize(xsSortedNorm,X2);
                alphas[iComputed]=X2; functionValues[iComputed]=R2; iComputed++;
                f2=R2;
            }
            else
            {
                // Otherwise the bracket drops its right part: the old x1 becomes x2 with its cost
                // kept, and a new left probe is placed at C*x2+R*x0.
                x3=x2; x2=x1; x1=C*x2+R*x0; f2=f1;
                // Chi2
                X1=Math.pow(10.0,x1);
                R1=scmOptimalAlpha_functionToMinimize(xsSortedNorm,X1);
                alphas[iComputed]=X1; functionValues[iComputed]=R1; iComputed++;
                f1=R1;
            }
        } // fin du while minimisation de c

        // Returns the better of the two final probes, converted back from the log10 scale.
        return (f1 < f2)? Math.pow(10.0, x1) : Math.pow(10.0, x2);
    }

    /**
     * Sum of squared differences between each sorted normalised value and ((i+1)/n)^alpha.
     * Example: n=2, values 0 and 1, alpha=1 gives (0-0.5)² + (1-1)² = 0.25.
     */
    private double scmOptimalAlpha_functionToMinimize(double[] xsSortedNorm,double alpha) {
        // Lower costs mean the data's cumulative profile is closer to that power law, so the
        // chosen alpha is the one that best straightens it.
        double r=0.0;
        for (int ix=0;ix<xsSortedNorm.length;ix++)
            r+=JMath.sqr(xsSortedNorm[ix]-Math.pow(((double)(ix+1))/xsSortedNorm.length,alpha));
        return r;
    }

    /**
     * Grid search: evaluates the cost at 120 log-spaced alphas, keeps the smallest, and counts
     * direction changes of the cost curve along the grid.
     */
    private double scmOptimalAlpha_SCM(SCMPoint[] xs,double[] alphas,double[] functionValues) {
        // r : functionValues[], alpha : alphas[]
        if (functionValues.length!=alphas.length)
            throw new IllegalArgumentException("rs must be of size alphaValues.length");
        // Compute alphas
        scmAlphaValues(alphas);

        double[] xsSortedNorm=new double[xs.length];
        for (int i=0;i<xs.length;i++)
            xsSortedNorm[i]=xs[i].getValMean();
        Arrays.sort(xsSortedNorm);
        xsSortedNorm=scmNormalize(xsSortedNorm);

        // Starting at +infinity, the first finite cost is always taken as the current best.
        double rMin=Double.POSITIVE_INFINITY;
        double alphaOptimal=Double.NaN;
        double previousR=Double.NaN;
        boolean decrease=false;
        int nbLocalExtrema=0;
        for (int iAlpha=0;iAlpha<alphas.length;iAlpha++) {
            double alpha=alphas[iAlpha];
            // scmAlphaValues fills the unused tail with 0, so the first non-positive alpha ends
            // the scan, and those slots also end the gnuplot block.
            if (alpha<=0.0) break; // fast-forward
            double r=scmOptimalAlpha_functionToMinimize(xsSortedNorm,alpha);
            functionValues[iAlpha]=r;
            if (r<rMin) {
                rMin=r;
                alphaOptimal=alpha;
            }
            // The direction is set from the first pair of costs, so the next check can tell
            // whether the curve has turned.
            if (iAlpha==1)
                decrease=(r<previousR);
            // A change from decreasing to increasing or back counts as a local extremum.
            if (iAlpha>0) {
                if (r<previousR && !decrease)
                    nbLocalExtrema++;
                else if (r>previousR && decrease)
                    nbLocalExtrema++;
                decrease=(r<previousR);
            }
            previousR=r;
        }
        // More than one turn means the cost is not unimodal on the grid. It is only reported on
        // standard error, and the global minimum is still returned.
        if (nbLocalExtrema>1)
            System.err.println("nbLocalExtrema="+nbLocalExtrema);
        return alphaOptimal;
    }

    /**
     * Fills the first 120 slots with alphas evenly spaced in ln from 0.01 to 10000 and sets the
     * rest to 0, which marks the end of the list.
     */
    private void scmAlphaValues(double[] r) {
        // Initialise les valeurs d'alpha dans le tableau
        int nbValues=120;
        // Callers pass 400-slot buffers, which pass this length check.
        if (r.length<316)
            throw new IllegalArgumentException("r array must be of size >= "+nbValues);
        double lnMin=Math.log(0.01);
        double lnMax=Math.log(10000.0);
        double lnLength=lnMax-lnMin;
        // The step is ln(10^6)/119, so consecutive alphas differ by a factor of about 1.123; slot
        // 0 is 0.01 and slot 119 is 10000.
        double lnStep=lnLength/(nbValues-1);
        for (int i=0;i<nbValues;i++)
            r[i]=Math.exp(lnMin+i*lnStep);
        for (int i=nbValues;i<r.length;i++)
            r[i]=0.0;
    }

    /**
     * Maps every bound v to v^(1/alpha) times the number of points, so an axis of n points spans
     * roughly 0..n after scaling. Negative bounds would give NaN, which SCMPoint rejects.
     */
    private SCMPoint[] scmPolynomialScale(SCMPoint[] xs,double alpha) {
        SCMPoint[] r=new SCMPoint[xs.length];
        for (int i=0;i<xs.length;i++) {
            // Example with alpha=2 and 4 points: v=0.25 gives sqrt(0.25)*4 = 2.
            double valMin    =Math.pow(xs[i].valMin    ,1.0/alpha)*(xs.length);
            double valMax    =Math.pow(xs[i].valMax    ,1.0/alpha)*(xs.length);
            double valWithErrMin=Math.pow(xs[i].valWithErrMin,1.0/alpha)*(xs.length);
            double valWithErrMax=Math.pow(xs[i].valWithErrMax,1.0/alpha)*(xs.length);
            r[i]=new SCMPoint(valMin,valMax,valWithErrMin,valWithErrMax);
        }
        return r;
    }

    /**
     * Inverse of the scaling: (x/n)^alpha with n the number of kept points. Example: x=2, n=4 and
     * alpha=2 give (0.5)² = 0.25.
     */
    private double[] scmRevertPolynomialScale(double[] xs,double alpha,int n) {
        double[] r=new double[xs.length];
        // Nombre de points initial !
        double nd=n;
        // n must be the same count that scmPolynomialScale multiplied by, or the edges will not
        // line up with the original values.
        for (int i=0;i<xs.length;i++)
            r[i]=Math.pow(xs[i]/nd,alpha);
        return r;
    }

    /**
     * Writes a CSV of normalised and scaled values per point: first a row of alphas, each preceded
     * by an empty field, then a header with "<symbol> Norm;<symbol> Poly" pairs and "Y Norm;Y
     * Poly", then one row per point.
     */
    private void OLDscmOptimalScalesCSV(File outputFolder,String filenameRadix,VariableDimension[] xDims,double[][] xsNorm,double[] ysNorm,double[][] xsPoly,double[] ysPoly,double[] alphaXs,double alphaY) {
        int nbPts=ysNorm.length;
        File outputFile=new File(outputFolder,filenameRadix+"_optimal_scales.csv");
        int iCsv=1;
        // A file that already exists gets " csvN" before the "_optimal_scales.csv" suffix.
        while (outputFile.exists())
            outputFile=new File(outputFolder,filenameRadix+" csv"+(iCsv++)+"_optimal_scales.csv");
        try {
            PrintWriter pw=new PrintWriter(new BufferedOutputStream(new FileOutputStream(outputFile)));
            // Alphas
            pw.print("Alphas");
            // Each alpha is printed after ";;", so it sits under the Poly column of its pair in
            // the header below.
            for (int iXDim=0;iXDim<xDims.length;iXDim++) {
                String symbol=xDims[iXDim].getVariable().getSymbol();
                pw.print(";;"+alphaXs[iXDim]);
            }
            pw.print(";;"+alphaY);
            pw.println();
            // Points
            for (int i=0;i<nbPts;i++) {
                // Header
                if (i==0) {
                    // The header is written on the first point only, so an empty point set gives
                    // just the alphas row.
                    for (int iXDim=0;iXDim<xDims.length;iXDim++) {
                        String symbol=xDims[iXDim].getVariable().getSymbol();
                        pw.print(symbol+" Norm"+";");
                        pw.print(symbol+" Poly"+";");
                    }
                    pw.print("Y Norm"+";");
                    pw.print("Y Poly");
                    pw.println();
                }
                // Values
                for (int iXDim=0;iXDim<xDims.length;iXDim++) {
                    String symbol=xDims[iXDim].getVariable().getSymbol();
                    pw.print(xsNorm[iXDim][i]+";");
                    pw.print(xsPoly[iXDim][i]+";");
                }
                pw.print(ysNorm[i]+";");
                pw.print(ysPoly[i]);
                pw.println();
            }
            pw.close();
        } catch (IOException e) {
            output.checkerException("Cannot save CSV",e);
        }
    }

    /**
     * Writes a gnuplot command file and a tab-separated data file in the scaled space, then runs
     * gnuplot. The first images show points, grid lines and outlier boxes per X variable, and the
     * last one shows the alpha-search cost curves.
     */
    private void scmGnuplot(File outputFolder,String filenameRadix,VariableDimension[] xDims,SCMPoint[][] xsPoly,SCMPoint[] ysPoly,double[] alphaXs,double alphaY,double[][] minimizeAlphasXs,double[][] minimizeXRs,double[] minimizeAlphasY,double[] minimizeYRs,double[][] xBins,double[] yBins,List outliers) {
        int nbPts=ysPoly.length;
        // Alphas
        StringBuffer sb=new StringBuffer();
        // The title string lists every fitted exponent, e.g. "E->1.52 Y->0.87".
        for (int iDim=0;iDim<xDims.length;iDim++) {
            if (iDim>0) sb.append(" ");
            sb.append(xDims[iDim].getVariable().getSymbol());
            sb.append("->");
            sb.append(alphaXs[iDim]);
        }
        sb.append(" Y->");
        sb.append(alphaY);
        String alphasStr=sb.toString();

        // The data and command files are numbered separately when older files exist, and the
        // command file refers to the data file by its actual name.
        File outputFileData=new File(outputFolder,filenameRadix+"_optimal_scales.dat");
        int iFileData=1;
        while (outputFileData.exists())
            outputFileData=new File(outputFolder,filenameRadix+"_optimal_scales"+(iFileData++)+".dat");
        // Both files are created in the output folder, and gnuplot runs there, so relative names
        // in the script resolve against it.
        File outputFileCommand=new File(outputFolder,filenameRadix+"_optimal_scales.gnuplot");
        int iFileCommand=1;
        while (outputFileCommand.exists())
            outputFileCommand=new File(outputFolder,filenameRadix+"_optimal_scales"+(iFileCommand++)+".gnuplot");
        try {
            PrintWriter pwDat=new PrintWriter(new BufferedOutputStream(new FileOutputStream(outputFileData)));
            PrintWriter pwCmd=new PrintWriter(new BufferedOutputStream(new FileOutputStream(outputFileCommand)));
            String datFilename=outputFileData.getName();

            // The key is placed outside on the right, the terminal is a 1024x768 PNG, and the
            // ranges are automatic.
            pwCmd.println("set key right outside");
            pwCmd.println("set terminal png size 1024,768");
            pwCmd.println("set xrange [*:*]");
            pwCmd.println("set yrange [*:*]");
            // The data layout is three columns per X variable (mean, low, high) followed by three
            // for Y. With one X variable, X uses columns 1-3 and Y columns 4-6.
            int colYp=1+(xDims.length*3);
            for (int iXDim=0;iXDim<xDims.length;iXDim++) {
                // Greek small mu is written as "mu" in gnuplot labels and output names.
                String xVar=xDims[iXDim].getVariable().getSymbol().replaceAll("\u03bc","mu");
                pwCmd.println("set output \""+filenameRadix+"_optimal_scales_"+xVar+".png\"");
                pwCmd.println("set title \""+alphasStr+"\"");
                pwCmd.println("set xlabel \""+xVar+"\"");
                pwCmd.println("set ylabel \"Y\"");
                // Object numbers must be unique within the script, so the counter runs across grid
                // lines and outlier boxes for this image.
                int iObj=1;
                // Each X edge is drawn as a degenerate polygon (up and back), which shows as a
                // vertical line over the full Y range.
                for (int i=0;i<xBins[iXDim].length;i++) {
                    double x=xBins[iXDim][i];
                    double y1=yBins[0];
                    double y2=yBins[yBins.length-1];
                    pwCmd.println("set object "+iObj+" polygon from "+x+","+y1+" to "+x+","+y2+" to "+x+","+y1);
                    pwCmd.println("set object "+iObj+" back fillstyle transparent border lt 2");
                    iObj++;
                }
                // Each Y edge becomes a horizontal line across the full X range, completing the
                // grid of histogram cells.
                for (int i=0;i<yBins.length;i++) {
                    double x1=xBins[iXDim][0];
                    double x2=xBins[iXDim][xBins[iXDim].length-1];
                    double y=yBins[i];
                    pwCmd.println("set object "+iObj+" polygon from "+x1+","+y+" to "+x2+","+y+" to "+x1+","+y);
                    pwCmd.println("set object "+iObj+" back fillstyle transparent border lt 2");
                    iObj++;
                }
                // Outliers
                for (Iterator it=outliers.iterator();it.hasNext();) {
                    // Each outlier draws its gap cells and its outlying group as filled boxes
                    // within its X cell, behind the points.
                    SCMOutlier outlier=(SCMOutlier)it.next();
                    double x1=outlier.getXBinPoly(iXDim).getMin();
                    double x2=outlier.getXBinPoly(iXDim).getMax();

                    double yG1=outlier.getYBinGapPoly().getMin();
                    double yG2=outlier.getYBinGapPoly().getMax();
                    double yO1=outlier.getYBinOutliersPoly().getMin();
                    double yO2=outlier.getYBinOutliersPoly().getMax();

                    // gap bin en jaune pâle
                    pwCmd.println("set object "+iObj+" polygon from "+x1+","+yG1+" to "+x1+","+yG2+" to "+x2+","+yG2+" to "+x2+","+yG1+" to "+x1+","+yG1);
                    // Gap boxes are filled in lemonchiffon and outlier groups in light-salmon, so
                    // the empty band and the flagged group can be told apart.
                    pwCmd.println("set object "+iObj+" behind fillstyle solid fillcolor rgb \"lemonchiffon\"");
                    iObj++;
                    // outliers bin en saumon
                    pwCmd.println("set object "+iObj+" polygon from "+x1+","+yO1+" to "+x1+","+yO2+" to "+x2+","+yO2+" to "+x2+","+yO1+" to "+x1+","+yO1);
                    pwCmd.println("set object "+iObj+" behind fillstyle solid fillcolor rgb \"light-salmon\"");
                    iObj++;
                }

                pwCmd.println("set grid noxtics noytics");
                // Example: for the second X variable of two, X uses columns 4-6 and Y columns 7-9,
                // so the plot reads 4:7:5:6:8:9.
                int colXp=1+(iXDim*3);
                // The xyerrorbars style takes x, y, xlow, xhigh, ylow and yhigh, matching the
                // mean/low/high triples of the data file. index "xy" selects the block headed
                // "#xy".
                pwCmd.println("plot \""+datFilename+"\" index \"xy\" using "+colXp+":"+colYp+":"+(colXp+1)+":"+(colXp+2)+":"+(colYp+1)+":"+(colYp+2)+" with xyerrorbars title \"poly\" lt 1 pt 6 ps 1.5");
                pwCmd.println("#pause -1");
            } // for xDims
            // reset clears the grid objects before the cost plot, so they do not carry over to it.
            pwCmd.println("reset");
            pwCmd.println("set terminal png size 1024,768");
            pwCmd.println("set output \""+filenameRadix+"_alphas_"+(USE_GOLDEN_SECTION_SEARCH?"GSS":"SCM")+".png\"");
            pwCmd.println("set xrange [*:10000]");
            pwCmd.println("set yrange [*:*]");
            // Log scales on both axes show the alpha range 0.01..10000 and costs spanning several
            // decades.
            pwCmd.println("set log xy");
            pwCmd.println("set title \""+alphasStr+"\"");
            pwCmd.println("set xlabel \"alpha\"");
            pwCmd.println("set ylabel \"C\"");
            pwCmd.print("plot ");
            // One series per X variable plus one for Y, each read from its named block (CX0, CX1,
            // …, CY) of the same data file.
            for (int iXDim=0;iXDim<xDims.length;iXDim++) {
                pwCmd.print("\""+datFilename+"\" index \"CX"+iXDim+"\" using 1:2 with points title \""+xDims[iXDim].getVariable().getSymbol()+"\", ");
            }
            pwCmd.println("\""+datFilename+"\" index \"CY\" using 1:2 with points title \"Y\"");
            pwCmd.println("unset log xy");
            pwCmd.println("#pause -1");

            // The "#xy" block has one row per kept point. Two blank lines end each block, which is
            // how gnuplot separates indexed data sets.
            pwDat.println("#xy");
            for (int i=0;i<nbPts;i++) {
                for (int iXDim=0;iXDim<xDims.length;iXDim++) {
                    double x=xsPoly[iXDim][i].getValMean();
                    double xMin=xsPoly[iXDim][i].valWithErrMin;
                    double xMax=xsPoly[iXDim][i].valWithErrMax;
                    pwDat.print(x+"\t");
                    pwDat.print(xMin+"\t");
                    pwDat.print(xMax+"\t");
                }
                double y=ysPoly[i].getValMean();
                double yMin=ysPoly[i].valWithErrMin;
                double yMax=ysPoly[i].valWithErrMax;
                pwDat.print(y+"\t");
                pwDat.print(yMin+"\t");
                pwDat.print(yMax);
                pwDat.println();
            }
            // These two blank lines end the "xy" block so that the next comment line starts a new
            // index.
            pwDat.println();
            pwDat.println();

            // Each cost block lists (alpha, cost) pairs in the order they were evaluated.
            for (int iXDim=0;iXDim<xDims.length;iXDim++) {
                pwDat.println("#CX"+iXDim);
                for (int i=0;i<minimizeAlphasXs[iXDim].length;i++) {
                    // The first slot with alpha <= 0 marks where the recorded history ends in the
                    // 400-slot buffer.
                    if (minimizeAlphasXs[iXDim][i]<=0.0) break; // ready !
                    pwDat.println(minimizeAlphasXs[iXDim][i]+"\t"+minimizeXRs[iXDim][i]);
                }
                pwDat.println();
                pwDat.println();
            }

            pwDat.println("#CY");
            for (int i=0;i<minimizeAlphasY.length;i++) {
                if (minimizeAlphasY[i]<=0.0) break; // ready !
                pwDat.println(minimizeAlphasY[i]+"\t"+minimizeYRs[i]);
            }

            pwDat.close();
            pwCmd.close();

            // Runs only after both writers are closed, so gnuplot reads complete files.
            scmGnuplotExec(outputFileCommand,outputFileData);
        } catch (IOException e) {
            output.checkerException("Cannot save GNUPLOT",e);
        }
    }

    /**
     * Matches the whole of gnuplot's "empty x range … adjusting" warning, which is the only stderr
     * line accepted without keeping the source files.
     */
    private static final Pattern patIgnoredGnuplotXRangeWarning=Pattern.compile("Warning: empty x range \\[.+\\], adjusting to \\[.+\\]");

    /**
     * Runs gnuplot on the command file in its own folder. It echoes gnuplot's output to the
     * checker and deletes the .gnuplot and .dat files only after a quiet, successful run, so
     * problem cases keep them for inspection.
     */
    private void scmGnuplotExec(File gnuplotCommandFile,File gnuplotDataFile) {
        try {
            // The executable path comes from the "scm.gnuplot.path" setting, and the working
            // directory is the output folder, so the relative file names in the script work.
            Process p=Runtime.getRuntime().exec(new String[] { Settings.getString("scm.gnuplot.path"), gnuplotCommandFile.getName() },null,gnuplotCommandFile.getParentFile());
            // Closing gnuplot's standard input gives it end of input at once, so it never waits
            // for interactive commands.
            p.getOutputStream().close();
            boolean deleteSrcFiles=true;
            String line=null;
            // stderr
            BufferedReader brErr=new BufferedReader(new InputStreamReader(p.getErrorStream()));
            while ((line=brErr.readLine())!=null) {
                // XXX : Warning: empty x range [0:0.288], adjusting to [0:0.576] -> on ignore !
                if (!patIgnoredGnuplotXRangeWarning.matcher(line).matches()) {
                    output.checkerMessage("GNUPLOT ERR> "+line);
                    deleteSrcFiles=false;
                }
            }
            // stdout
            BufferedReader brOut=new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Any standard output also keeps the source files, since a normal run writes only to
            // the PNG files.
            while ((line=brOut.readLine())!=null) {
                output.checkerMessage("GNUPLOT OUT> "+line);
                deleteSrcFiles=false;
            }
            brErr.close();
            brOut.close();
            // Waited for once its outputs are read, so gnuplot is not left blocked on a full pipe
            // (its plots go to files: stdout stays near empty while stderr is read).
            int returnCode=p.waitFor();
            // A nonzero exit status is reported and keeps the files.
            if (returnCode!=0) {
                output.checkerMessage("GNUPLOT RET> "+Integer.toString(returnCode));
                deleteSrcFiles=false;
            }
            // Delete !
            if (deleteSrcFiles) {
                // Only the script and data are removed, and the PNG images stay in the output
                // folder.
                gnuplotCommandFile.delete();
                gnuplotDataFile.delete();
            }
        } catch (Exception e) {
            output.checkerException("Cannot execute GNUPLOT",e);
        }
    }

    /**
     * Returns nbBins+1 equally spaced edges over the range of the points' means, widened by their
     * error bounds when withErrors is set. For example, 0..19 with 19 bins gives edges 0, 1, …,
     * 19.
     */
    private double[] scmDiscretizeAxis(int nbBins,SCMPoint[] points,boolean withErrors) {
        // The builder grows a range to include each added value, so the edges cover every point's
        // mean and, for Y, every error bound.
        DoubleRange.Builder b=new DoubleRange.Builder();
        for (int i=0;i<points.length;i++) {
            b.addInRange(points[i].getValMean());
            if (withErrors) {
                b.addInRange(points[i].valWithErrMin);
                b.addInRange(points[i].valWithErrMax);
            }
        }
        DoubleRange r=b.getResult();
        // When all values are equal, the result is treated elsewhere as a single edge. Callers
        // rely on this: the histogram checks each mean against that edge and the counter skips the
        // axis.
        return r.buildLinSpacedValues(nbBins+1);
    }

    /**
     * Builds the Y histogram of the X cell selected by xBinIdxs. Each point whose X means all fall
     * in that cell spreads a weight of 1 evenly over the Y cells its interval touches, and its
     * dataset id is recorded in each of them.
     */
    private SCMHistoCell[] scmHistogram(double[][] xBins,int[] xBinIdxs,double[] yBins,SCMPoint[][] xsPoly,SCMPoint[] ysPoly,EXFOR_DataId[] x4DataIds,boolean withXErrors,boolean withYErrors) {
        if (withXErrors)
            throw new RuntimeException("X errors not implemented in scmHistogram");
        // n edges give n-1 cells, e.g. 20 Y edges give 19 cells.
        SCMHistoCell[] result=new SCMHistoCell[yBins.length-1];
        for (int i=0;i<result.length;i++)
            result[i]=new SCMHistoCell();
        int nbPts=ysPoly.length;
        int nbXDims=xsPoly.length;
        int nbYBins=yBins.length-1;

        // The loop visits every point for every X cell, so the whole scan costs the number of X
        // cells times the number of points.
        for (int iPt=0;iPt<nbPts;iPt++) {
            // Le point est-il dans la bonne cacase X ?
            boolean inXBin=true;
            for (int iDim=0;iDim<nbXDims;iDim++) {
                double x=xsPoly[iDim][iPt].getValMean();
                // Multi-edge axes use half-open cells [lo, hi), except the last cell, which also
                // includes its upper edge so that the maximum is counted.
                if (xBins[iDim].length>1) {
                    // lastBin is true when the current index is the final cell of that axis, so
                    // its upper edge is included.
                    boolean lastBin=((xBinIdxs[iDim]+1)==(xBins[iDim].length-1));
                    // Example with edges 0,1,2: x=1 falls in cell 1, not 0, and x=2 is accepted
                    // only because cell 1 is the last one.
                    if (x<xBins[iDim][xBinIdxs[iDim]] || (!lastBin && x>=xBins[iDim][xBinIdxs[iDim]+1])) {
                        inXBin=false;
                        break;
                    }
                } else {
                    // xBins[iDim].length==1: Discretisation sur une seule valeur
                    if (x!=xBins[iDim][0])
                        throw new IllegalStateException("xBins[iDim][0]="+xBins[iDim][0]+", x="+x+" ??");
                }
            }
            if (inXBin) {
                // Détecte les cases Y sur lesquelles le point prend de la place
                double yMin=withYErrors?ysPoly[iPt].valWithErrMin:ysPoly[iPt].valMin;
                // With withYErrors, the widened interval is used, so a point with a large error
                // spreads over several cells.
                double yMax=withYErrors?ysPoly[iPt].valWithErrMax:ysPoly[iPt].valMax;
                // Limites ?
                if (yMin<yBins[0])
                    throw new IllegalStateException("yMin="+yMin+" yBins[0]="+yBins[0]);
                // Y edges were built from these same bounds, so a value outside them breaks that
                // rule and throws.
                if (yMax>yBins[yBins.length-1])
                    throw new IllegalStateException("yMax="+yMax+" yBins["+(yBins.length-1)+"]="+yBins[yBins.length-1]);
                // binarySearch returns an exact edge index or -(insertion point)-1. The adjustment
                // below turns a miss into the index of the edge just below.
                int idxMin=Arrays.binarySearch(yBins,yMin);
                int idxMax=Arrays.binarySearch(yBins,yMax);
                // Example with edges 0,1,2,3: y=1.5 gives -3, and -(-3)-1-1 = 1, so cell [1,2). An
                // exact hit on edge 2 stays 2, so that cell starts at the edge.
                if (idxMin<0) idxMin=-idxMin-1-1;
                if (idxMax<0) idxMax=-idxMax-1-1;
                // Points Max ??? Cas où l'erreur tombe pile sur la limite ...
                if (idxMin==(yBins.length-1)) idxMin--;
                // A bound equal to the top edge would index one past the last cell, so it is moved
                // into the last cell.
                if (idxMax==(yBins.length-1)) idxMax--;
                // Pour chaque case Y, attribue un poids égal
                int nbBins=idxMax-idxMin+1;
                // Example: a point spanning cells 1 to 3 gives 1/3 to each, so its total weight is
                // still 1.
                double weight=1.0/nbBins;
                for (int iYBin=idxMin;iYBin<=idxMax;iYBin++)
                    result[iYBin].add(weight,x4DataIds[iPt]);
            } // if X
        }

        return result;
    }

    /**
     * Detection used when SCM_COMPATIBLE is set. It forms normalised cumulative sums from below
     * and from above, a transformed score per cell, and counts the empty cells between non-empty
     * ones. Each such run yields an outlier whose Y ranges span the whole axis and whose dataset
     * set is empty.
     */
    private List scmDetection(double[][] xBins,int[] xBinIdxs,double[] yBins,SCMHistoCell[] histo,VariableDimension[] xDims,double[][] xBinsOrigScale,double[] yBinsOrigScale) {
        int nbXDims=xBinIdxs.length;

        // histoUp[i] is the share of weight in cells 0..i, rising to 1. The caller ensures the
        // total is positive.
        double[] histoUp=new double[histo.length];
        histoUp[0]=histo[0].getValue();
        for (int i=1;i<histo.length;i++)
            histoUp[i]=histoUp[i-1]+histo[i].getValue();
        for (int i=0;i<histoUp.length;i++)
            histoUp[i]/=histoUp[histoUp.length-1];

        // histoDown[i] is the share in cells i..end, falling from 1 at cell 0.
        double[] histoDown=new double[histo.length];
        histoDown[histoDown.length-1]=histo[histo.length-1].getValue();
        for (int i=histo.length-2;i>=0;i--)
            histoDown[i]=histoDown[i+1]+histo[i].getValue();
        for (int i=histoDown.length-1;i>=0;i--)
            histoDown[i]/=histoDown[0];

        // Each cell's score takes, in most cases, the cumulative share on the side of the median
        // where that share is below 0.5. Example: histoUp 0.2 and histoDown 0.9 give 0.2.
        double[] transfor=new double[histo.length];
        for (int i=0;i<transfor.length;i++) {
            double cumul_haut=histoUp[i];
            double cumul_bas =histoDown[i];
            if (cumul_haut<0.5 && cumul_bas>0.5)
                transfor[i]=cumul_haut;
            else if (cumul_haut>0.5 && cumul_bas<0.5)
                transfor[i]=cumul_bas;
            else if (cumul_haut==0.5 && cumul_bas==0.5)
                transfor[i]=0.5;
            else if ((cumul_haut>0.5) && (cumul_bas==0.5))
                transfor[i]=cumul_haut;
            else if ((cumul_haut==0.5) && (cumul_bas>0.5))
                transfor[i]=cumul_bas;
            else if ((cumul_haut==0.5) && (cumul_bas==1))
                transfor[i]=0.5;
            else if ((cumul_haut==1) && (cumul_bas==0.5))
                transfor[i]=0.5;
            else if (cumul_haut==cumul_bas)
                transfor[i]=cumul_haut;
            else if ((cumul_haut>0.5) && (cumul_bas>0.5) && (cumul_haut>cumul_bas))
                transfor[i]=cumul_bas;
            else if ((cumul_haut>0.5) && (cumul_bas>0.5) && (cumul_haut<cumul_bas))
                transfor[i]=cumul_haut;
            else
                transfor[i]=0.5;
        }

        /* 1) les carrés non vides */
        int[] compteur=new int[histo.length];
        // compteur holds the indices of the non-empty cells, packed at the front in increasing
        // order.
        int iCompteur=0;
        for (int i=0;i<histo.length;i++) {
            if (!histo[i].isEmpty())
                compteur[iCompteur++]=i;
        }

        /* 2) détection des outliers : nombre de carrés vides entre deux carrés non vides */
        int[] nbCarres=new int[histo.length];
        // sauf la dernière
        for (int i=0;i<histo.length-1;i++) {
            // The difference between consecutive non-empty indices minus one is the count of empty
            // cells between them, e.g. indices 2 and 5 give 2 empty cells.
            int a=compteur[i+1]-compteur[i];
            nbCarres[i]=a>1?(a-1):0;
        }

        /* 3) selection des outliers */
        double[] matrice_transfor=new double[histo.length];
        double[] matrice_poids=new double[histo.length];
        int iAnomalie=0;
        // sauf la dernière
        for (int i=0;i<histo.length-1;i++) {
            // For each run of empty cells, the score and the cumulative share at the lower
            // non-empty cell are recorded in order of discovery.
            int a=compteur[i+1]-compteur[i];
            if (a>1) {
                matrice_transfor[iAnomalie]=transfor[i];
                matrice_poids[iAnomalie]=histoUp[i];
                iAnomalie++;
            }
        }

        /* 4) Valeurs de sortie */
        // Ajoute tout !
        List outliers=new ArrayList();
        // One outlier per run of empty cells. Each one reports the run length and the recorded
        // score, and its X range is the current X cell.
        for (int i=0;i<nbCarres.length;i++) {
            if (nbCarres[i]>0) {
                // Geometry
                DoubleRange[] xDimsBinPoly=new DoubleRange[nbXDims];
                // Both the scaled and original X ranges are stored. A single-edge axis gets a
                // point range at its one value.
                DoubleRange[] xDimsBin=new DoubleRange[nbXDims];
                for (int iDim=0;iDim<nbXDims;iDim++) {
                    if (xBins[iDim].length>1) {
                        xDimsBinPoly[iDim]=new DoubleRange(xBins[iDim][xBinIdxs[iDim]],xBins[iDim][xBinIdxs[iDim]+1]);
                        xDimsBin[iDim]=new DoubleRange(xBinsOrigScale[iDim][xBinIdxs[iDim]],xBinsOrigScale[iDim][xBinIdxs[iDim]+1]);
                    } else {
                        xDimsBinPoly[iDim]=new DoubleRange(xBins[iDim][xBinIdxs[iDim]]);
                        xDimsBin[iDim]=new DoubleRange(xBinsOrigScale[iDim][xBinIdxs[iDim]]);
                    }
                }
                // In this mode the gap and the outlier group are both reported as the full Y range
                // of the histogram.
                DoubleRange yBinPoly=new DoubleRange(yBins[0],yBins[yBins.length-1]);
                DoubleRange yBin=new DoubleRange(yBinsOrigScale[0],yBinsOrigScale[yBins.length-1]);
                // The empty dataset set means this mode does not say which datasets are involved.
                outliers.add(new SCMOutlier(xDimsBinPoly,yBinPoly,yBinPoly,xDimsBin,yBin,yBin,nbCarres[i],matrice_transfor[i],Collections.EMPTY_SET));
            }
        }
        return outliers;
    }

    /**
     * Default detection: finds the runs of empty Y cells lying between non-empty cells, weighs
     * each by its length and the share of data on one side, and reports at most one outlier for
     * this X cell. That outlier holds the gap, the smaller group beyond it and its datasets.
     */
    private List scmDetectionNS(double[][] xBins,int[] xBinIdxs,double[] yBins,SCMHistoCell[] histo,VariableDimension[] xDims,double[][] xBinsOrigScale,double[] yBinsOrigScale) {
        int nbXDims=xBinIdxs.length;

        // Cumulative share from below, as in scmDetection. The caller ensures a positive total, so
        // the last entry becomes 1.
        double[] histoUp=new double[histo.length];
        histoUp[0]=histo[0].getValue();
        for (int i=1;i<histo.length;i++)
            histoUp[i]=histoUp[i-1]+histo[i].getValue();
        for (int i=0;i<histoUp.length;i++)
            histoUp[i]/=histoUp[histoUp.length-1];

        // Détection des carrés vides, des groupes/gaps
        int maxNbGaps=(histo.length/2)+1;
        // A gap opens on an empty cell after the first non-empty one and closes on the next
        // non-empty cell. Trailing empty cells never close, so they are not counted as a gap.
        int iGap=0;
        boolean foundNonEmpty=false;
        boolean inGap=false;
        int[] gapBegin=new int[maxNbGaps];
        int[] gapEnd=new int[maxNbGaps];
        // Example with cell weights 3, 0, 0, 1: one gap with gapBegin=1 and gapEnd=2.
        for (int i=0;i<histo.length;i++) {
            // Closing a gap records its last empty cell as gapEnd, so gaps always have non-empty
            // cells on both sides.
            if (!histo[i].isEmpty()) {
                if (inGap) {
                    gapEnd[iGap]=i-1;
                    iGap++;
                    inGap=false;
                }
                foundNonEmpty=true;
            } else {
                // Vide
                if (foundNonEmpty && !inGap) {
                    gapBegin[iGap]=i;
                    inGap=true;
                }
            }
        }
        // Recherche le plus grand Gap en grandeur et en valeur
        double maxGapWeight=0.0;
        // Only a gap with positive weight can be chosen, so with no gaps the length stays 0 and no
        // outlier is produced.
        int maxGapLength=0;
        int maxGapIdx=-1;
        boolean maxGapUpward=false;
        // Ties keep the first gap found, the lowest one, because the comparison is strict.
        for (int i=0;i<iGap;i++) {
            int gapLength=gapEnd[i]-gapBegin[i]+1;
            // Par le bas
            double gapWeightUp=histoUp[gapBegin[i]]*gapLength;
            // histoUp at an empty cell equals the share below the gap. Up weight is that share
            // times the length, and down weight is the share above times the length.
            double gapWeightDown=gapLength-gapWeightUp;
            // Example 3, 0, 0, 1: share below 0.75, length 2, up weight 1.5 and down weight 0.5,
            // so up is chosen and the group above the gap is the outlier.
            if (gapWeightUp>maxGapWeight) {
                maxGapWeight=gapWeightUp;
                maxGapLength=gapLength;
                maxGapIdx=i;
                maxGapUpward=true;
            }
            if (gapWeightDown>maxGapWeight) {
                maxGapWeight=gapWeightDown;
                maxGapLength=gapLength;
                maxGapIdx=i;
                maxGapUpward=false;
            }
        }

        // At most one outlier is added per X cell.
        List outliers=new ArrayList();
        // A chosen gap always has length of at least one, so this test is false only when no gap
        // was found.
        if (maxGapLength>0) {
            // Geometry
            DoubleRange[] xDimsBinPoly=new DoubleRange[nbXDims];
            DoubleRange[] xDimsBin=new DoubleRange[nbXDims];
            for (int iDim=0;iDim<nbXDims;iDim++) {
                if (xBins[iDim].length>1) {
                    xDimsBinPoly[iDim]=new DoubleRange(xBins[iDim][xBinIdxs[iDim]],xBins[iDim][xBinIdxs[iDim]+1]);
                    xDimsBin[iDim]=new DoubleRange(xBinsOrigScale[iDim][xBinIdxs[iDim]],xBinsOrigScale[iDim][xBinIdxs[iDim]+1]);
                } else {
                    xDimsBinPoly[iDim]=new DoubleRange(xBins[iDim][xBinIdxs[iDim]]);
                    xDimsBin[iDim]=new DoubleRange(xBinsOrigScale[iDim][xBinIdxs[iDim]]);
                }
            }
            // The gap covers the lower edge of its first cell up to the upper edge of its last
            // cell, in both scaled and original Y.
            DoubleRange yBinGapPoly=new DoubleRange(yBins[gapBegin[maxGapIdx]],yBins[gapEnd[maxGapIdx]+1]);
            DoubleRange yBinGap=new DoubleRange(yBinsOrigScale[gapBegin[maxGapIdx]],yBinsOrigScale[gapEnd[maxGapIdx]+1]);
            // Le groupe
            int groupBegin,groupEnd;
            int i;
            // Upward means most data lies below the gap, so the outliers are the cells from just
            // above the gap to the highest non-empty cell.
            if (maxGapUpward) {
                groupBegin=gapEnd[maxGapIdx]+1;
                for (i=histo.length-1; i>=groupBegin && histo[i].isEmpty(); i--);
                groupEnd=i;
            } else {
                // Downward means most data lies above, so the outliers run from the lowest
                // non-empty cell up to just below the gap.
                groupEnd=gapBegin[maxGapIdx]-1;
                for (i=0; i<=groupEnd && histo[i].isEmpty(); i++);
                groupBegin=i;
            }
            // In the 3, 0, 0, 1 example, the group is cell 3 alone, spanning edges 3 to 4.
            DoubleRange yBinOutliersPoly=new DoubleRange(yBins[groupBegin],yBins[groupEnd+1]);
            DoubleRange yBinOutliers=new DoubleRange(yBinsOrigScale[groupBegin],yBinsOrigScale[groupEnd+1]);
            // L'ensemble des EXFOR_DataIds du groupe
            Set x4DataIdsOutliers=new HashSet();
            // The datasets of every cell in the group are merged, so a dataset that spreads into
            // the group through its errors is also named.
            for (i=groupBegin;i<=groupEnd;i++)
                x4DataIdsOutliers.addAll(histo[i].getX4DataIds());
            // Le poids
            double outlierWeight=maxGapUpward?(1.0-histoUp[gapBegin[maxGapIdx]]):histoUp[gapBegin[maxGapIdx]];
            // The weight is the share of data on the outlier side, e.g. 1-0.75 = 0.25 in the
            // example. The gap length is passed as the gap size.
            outliers.add(new SCMOutlier(xDimsBinPoly,yBinGapPoly,yBinOutliersPoly,xDimsBin,yBinGap,yBinOutliers,maxGapLength,outlierWeight,x4DataIdsOutliers));
        }

        return outliers;
    }

    /**
     * Variant of gap detection on an integer histogram that prints its finding to standard error
     * instead of building outliers. It scans from the top for the first non-empty group and the
     * run of empty cells just below it.
     */
    private void scmDetectionOLDGroupGap(double[][] xBins,int[] xBinIdxs,double[] yBins,int[] histo) {
        int nbXDims=xBinIdxs.length;

        // Nombre de points
        int nbPts=0;
        // The total count is used in the message as the number of points outside the group.
        for (int i=0;i<histo.length;i++)
            nbPts+=histo[i];

        // Normalised cumulative counts from below and from above, as in scmDetection but on
        // integer counts.
        double[] histoUp=new double[histo.length];
        histoUp[0]=histo[0];
        for (int i=1;i<histo.length;i++)
            histoUp[i]=histoUp[i-1]+histo[i];
        for (int i=0;i<histoUp.length;i++)
            histoUp[i]/=histoUp[histoUp.length-1];

        double[] histoDown=new double[histo.length];
        histoDown[histoDown.length-1]=histo[histo.length-1];
        for (int i=histo.length-2;i>=0;i--)
            histoDown[i]=histoDown[i+1]+histo[i];
        for (int i=histoDown.length-1;i>=0;i--)
            histoDown[i]/=histoDown[0];

        // Parcours le data channel à la recherche du plus grand groupe, le plus haut écart
        // En haut en premier
        int dir=-1;
        // The scan is a small state machine: it enters a group on a non-empty cell, enters a gap
        // on the first empty cell after the group, and ends on the first non-empty cell after the
        // gap.
        boolean inGroup=false;
        boolean inGap=false;
        int groupBegin=-1;
        int groupEnd=-1;
        int gapBegin=-1;
        int gapEnd=-1;
        int iStart=(dir>0)?0:(histo.length-1);
        int iEnd  =(dir>0)?(histo.length-1):0;
        // With dir=-1 the scan runs from the last cell down to cell 0.
        for (int i=iStart;(dir>0)? i<=iEnd : i>=iEnd;i+=dir) {
            // Example 1, 0, 0, 2, 0: cell 4 is skipped, cell 3 starts the group, cells 2 and 1
            // form the gap, and cell 0 ends the scan with gapEnd=1.
            if (histo[i]>0) {
                // Non vide
                if (inGap) {
                    inGap=false;
                    // Pour l'instant on s'arrête dès le premier gap !
                    gapEnd=i-dir;
                    break; // on s'arrête là !
                }
                // Nouveau groupe ?
                if (!inGroup) {
                    inGroup=true;
                    groupBegin=i;
                }
            } else {
                // Vide
                if (inGroup) {
                    // The group closes one step before the first empty cell, and the gap starts
                    // there.
                    inGroup=false;
                    inGap=true;
                    // Termine le groupe
                    groupEnd=i-dir;
                    gapBegin=i;
                }
                // commence le gap
            }
        }
        // A downward scan finds ends before starts, so they are swapped. In the example the group
        // is 3..3 and the gap 1..2.
        if (dir<0) {
            int t=groupBegin; groupBegin=groupEnd; groupEnd=t;
            t    =gapBegin  ; gapBegin  =gapEnd  ; gapEnd  =t;
        }
        // A message is printed only when the group and the gap were both found with every index
        // above zero.
        if (groupBegin>0 && groupEnd>0 && gapBegin>0 && gapEnd>0) {
            // Poids de l'outlier, cumul !
            double weight=(dir>0)?histoUp[groupEnd]:histoDown[groupBegin];
            // In the example, the downward share at cell 3 is 2/3, the group length is 1 and the
            // gap length is 2.
            int groupLength=groupEnd-groupBegin+1;
            int gapLength=gapEnd-gapBegin+1;
            // Nombre de points
            int nbOutliersPts=0;
            for (int i=groupBegin;i<=groupEnd;i++)
                nbOutliersPts+=histo[i];

            // The message lists the X cell indices, the group's point count and share, its Y cells
            // and the gap that separates it from the rest. In the example that is "2 points
            // (66.67%) in Y bin 3 … other 1 points by 2 bins".
            StringBuffer sb=new StringBuffer();
            sb.append("X bin ");
            for (int iDim=0;iDim<nbXDims;iDim++)
                sb.append(" V="+xBinIdxs[iDim]);
            sb.append(" -> ");
            sb.append(nbOutliersPts).append(" points (").append(dfNbPointsPercentage.format(weight)).append(")");
            if (groupBegin!=groupEnd)
                sb.append(" in Y bins [").append(groupBegin).append(",").append(groupEnd).append("]").append(" (").append(groupLength).append(" bins ");
            else
                sb.append(" in Y bin ").append(groupBegin).append(" (");
            sb.append("separated from the other ").append(nbPts-nbOutliersPts).append(" points");
            sb.append(" by ").append(gapLength).append(" bin").append(gapLength>1?"s":"").append(")");

            // The finding goes only to standard error, with nothing returned or recorded.
            System.err.println(sb.toString());
        }
    }

}
