// Stand-in for the core library: a read connection to a local database folder, held as a tree of nodes.
package janus.connection;

import janus.data.Data;
import janus.data.dictionaries.ArcDicProvider;
import janus.data.dictionaries.ArcDicResourceProvider;
import janus.database.CategoryId;
import janus.database.DataSetId;
import janus.database.DataTypeId;
import janus.database.DatablockId;
import janus.database.MaterialDatablockId;
import janus.database.MaterialId;
import janus.database.endf.ReactionId;
import janus.database.exfor.EXFOR_SearchParameters;
import janus.database.exfor.EXFOR_SearchResult;
import janus.database.exfor.EXFOR_SearchResults;
import janus.database.local.endf.ENDFCrossSection;
import janus.database.local.endf.ENDFFileReader;
import janus.database.local.endf.ENDFMaterialIntegralData;
import janus.database.search.SearchException;
import janus.db.AbsoluteRefs;
import janus.db.AbsoluteRefsProducerBits;
import janus.db.AbsoluteRefsProducerBitsSet;
import janus.db.JanisNode;
import janus.db.RelativesRefs;
import janus.format.exfor.EXFOR_DatabaseIdConverter;
import janus.format.exfor.EXFOR_Exception;
import janus.format.exfor.EXFOR_FileReader;
import janus.format.exfor.data.EXFOR_Data;
import janus.format.exfor.data.EXFOR_DataPart;
import janus.format.exfor.data.reaction.EXFOR_Reaction;
import janus.format.exfor.data.reaction.EXFOR_ReactionImpl;
import janus.view.ProducerBit;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JanisReadConnection
{
	private JanisConnectionId connectionId;
	/** AbsoluteRefs to JanisNode, for the nodes that hold data */
	private Map nodes = new HashMap();
	/** AbsoluteRefs to AbsoluteRefsProducerBitsSet, the children of every inner node */
	private Map children = new HashMap();
	/** The refs of the EXFOR_Data nodes, in loading order */
	private List exforRefs = new ArrayList();

	/** Loads the folder: endf/<LIBRARY>/*.endf and exfor/*.x4 */
	public JanisReadConnection(JanisConnectionId connectionId, File folder) throws JanisConnectionException
	{
		this.connectionId = connectionId;
		if (! folder.isDirectory())
			throw new JanisConnectionException("No database folder "+folder.getAbsolutePath()+" for connection "+connectionId);
		children.put(new AbsoluteRefs(connectionId), new AbsoluteRefsProducerBitsSet());
		loadENDF(new File(folder, "endf"));
		loadEXFOR(new File(folder, "exfor"));
	}

	public JanisConnectionId getConnectionId() { return connectionId; }

	/** The children of the node with their producer bits (none for a data node) */
	public AbsoluteRefsProducerBitsSet getTree(AbsoluteRefs refs) throws JanisConnectionException
	{
		AbsoluteRefsProducerBitsSet set = (AbsoluteRefsProducerBitsSet) children.get(refs);
		if (set != null)
			return set;
		getJanisNode(refs);
		return new AbsoluteRefsProducerBitsSet();
	}

	public JanisNode getJanisNode(AbsoluteRefs refs) throws JanisConnectionException
	{
		JanisNode node = (JanisNode) nodes.get(refs);
		if (node == null)
			throw new JanisConnectionException("No node "+refs+" in connection "+connectionId);
		return node;
	}

	public boolean isJanisNodePresent(AbsoluteRefs refs) throws JanisConnectionException
	{ return nodes.containsKey(refs); }

	/** One EXFOR_SearchResult per data part accepted by the parameters, with the refs of its EXFOR_Data */
	public Object search(EXFOR_SearchParameters parameters) throws JanisConnectionException, SearchException
	{
		List results = new ArrayList();
		for (int i = 0; i < exforRefs.size(); i++)
		{
			AbsoluteRefs refs = (AbsoluteRefs) exforRefs.get(i);
			EXFOR_Data data = (EXFOR_Data) nodes.get(refs);
			Data[] parts = data.getDatas();
			for (int j = 0; j < parts.length; j++)
				if (parameters.accept((EXFOR_DataPart) parts[j]))
					results.add(new EXFOR_SearchResult(data.getEXFOR_DataId(), new RelativesRefs(refs)));
		}
		return new EXFOR_SearchResults(results);
	}

	/** Adds a data node (once) under its parents, which are added as needed */
	private void addNode(AbsoluteRefs refs, JanisNode node, ProducerBit bits)
	{
		if (nodes.containsKey(refs))
			return;
		nodes.put(refs, node);
		addChild(refs, bits);
	}

	private void addChild(AbsoluteRefs refs, ProducerBit bits)
	{
		AbsoluteRefs parent = refs.getParent();
		AbsoluteRefsProducerBitsSet set = (AbsoluteRefsProducerBitsSet) children.get(parent);
		if (set == null)
		{
			children.put(parent, set = new AbsoluteRefsProducerBitsSet());
			addChild(parent, ProducerBit.NONE);
		}
		set.add(new AbsoluteRefsProducerBits(refs, bits));
	}

	/** Every library folder's MF3 sections: neutron, ENDF, material, library, MT, sigma(E) */
	private void loadENDF(File endfFolder) throws JanisConnectionException
	{
		Map integralData = new HashMap();
		File[] libraries = sortedFiles(endfFolder);
		for (int i = 0; i < libraries.length; i++)
		{
			DataSetId library = new DataSetId(libraries[i].getName());
			File[] files = sortedFiles(libraries[i]);
			for (int j = 0; j < files.length; j++)
			{
				if (! files[j].getName().endsWith(".endf"))
					continue;
				List sections;
				try
				{ sections = ENDFFileReader.read(files[j]); }
				catch (IOException e)
				{ throw new JanisConnectionException("Cannot read "+files[j], e); }
				for (int k = 0; k < sections.size(); k++)
				{
					ENDFCrossSection sigma = (ENDFCrossSection) sections.get(k);
					MaterialId material = new MaterialId(sigma.getZA()/1000, sigma.getZA()%1000);
					ENDFMaterialIntegralData integral = (ENDFMaterialIntegralData) integralData.get(material);
					if (integral == null)
						integralData.put(material, integral = new ENDFMaterialIntegralData());
					integral.add(library, sigma);
					AbsoluteRefs refs = new AbsoluteRefs(connectionId);
					refs.setDatatypeId(DataTypeId.NEUTRON);
					refs.setCategoryId(CategoryId.ENDF);
					refs.setMaterialId(material);
					refs.setDatasetId(library);
					refs.setDatablockId(new ReactionId(sigma.getMT()));
					refs.setDataId(0, ENDFCrossSection.ID);
					addNode(refs, sigma, ProducerBit.PLOT_PRODUCER_BIT);
					refs = new AbsoluteRefs(refs);
					refs.setDatablockId(MaterialDatablockId.GENERAL_INFORMATION);
					refs.setDataId(0, ENDFMaterialIntegralData.ID);
					addNode(refs, integral, ProducerBit.NONE);
				}
			}
		}
	}

	/**
	 * Every subentry with a reaction: datatype of the projectile of its first part's reaction, EXFOR,
	 * material of the target, accession number, subentry, EXFOR_Data, then its parts
	 */
	private void loadEXFOR(File exforFolder) throws JanisConnectionException
	{
		ArcDicProvider dic = ArcDicResourceProvider.INSTANCE;
		File[] files = sortedFiles(exforFolder);
		for (int i = 0; i < files.length; i++)
		{
			if (! files[i].getName().endsWith(".x4"))
				continue;
			try
			{
				List datas = EXFOR_FileReader.read(files[i], dic);
				for (int j = 0; j < datas.size(); j++)
				{
					EXFOR_Data data = (EXFOR_Data) datas.get(j);
					Data[] parts = data.getDatas();
					EXFOR_Reaction reaction = (parts.length == 0)? null
						: data.getDescribedReaction(((EXFOR_DataPart) parts[0]).getYHeadingsGroup());
					if (reaction == null)
						continue;
					EXFOR_ReactionImpl c = (EXFOR_ReactionImpl) reaction.getComponents().get(0);
					MaterialId material = MaterialId.fromSF1(c.getSF(1));
					if (material == null)
						throw new EXFOR_Exception("Bad target "+c.getSF(1)+" in "+data.getEXFOR_DataId());
					AbsoluteRefs refs = new AbsoluteRefs(connectionId);
					refs.setDatatypeId(EXFOR_DatabaseIdConverter.SF2toDatatypeId(dic, c.getSF(2)));
					refs.setCategoryId(CategoryId.EXFOR);
					refs.setMaterialId(material);
					refs.setDatasetId(new DataSetId(data.getEXFOR_DataId().getAccessionNumber()));
					refs.setDatablockId(new DatablockId(data.getEXFOR_DataId().getAccSubaccNumberString()));
					refs.setDataId(0, data.getEXFOR_DataId());
					addNode(refs, data, ProducerBit.NONE);
					exforRefs.add(refs);
					for (int k = 0; k < parts.length; k++)
					{
						AbsoluteRefs partRefs = new AbsoluteRefs(refs);
						partRefs.setDataId(1, parts[k].getDataId());
						addNode(partRefs, (EXFOR_DataPart) parts[k], ProducerBit.PLOT_PRODUCER_BIT);
					}
				}
			}
			catch (IOException e)
			{ throw new JanisConnectionException("Cannot read "+files[i], e); }
			catch (EXFOR_Exception e)
			{ throw new JanisConnectionException("Cannot read "+files[i]+": "+e.getMessage(), e); }
		}
	}

	/** The entries of a folder by name, none when it is absent */
	private static File[] sortedFiles(File folder)
	{
		File[] files = folder.listFiles();
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}
}
