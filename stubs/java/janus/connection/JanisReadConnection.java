// Stand-in for the core library: a read connection to a local database folder, held as a tree of nodes.
package janus.connection;

import janus.database.CategoryId;
import janus.database.DataSetId;
import janus.database.DataTypeId;
import janus.database.MaterialDatablockId;
import janus.database.MaterialId;
import janus.database.endf.ReactionId;
import janus.database.local.endf.ENDFCrossSection;
import janus.database.local.endf.ENDFFileReader;
import janus.database.local.endf.ENDFMaterialIntegralData;
import janus.db.AbsoluteRefs;
import janus.db.AbsoluteRefsProducerBits;
import janus.db.AbsoluteRefsProducerBitsSet;
import janus.db.JanisNode;
import janus.view.ProducerBit;
import java.io.File;
import java.io.IOException;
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

	/** Loads the folder: endf/<LIBRARY>/*.endf */
	public JanisReadConnection(JanisConnectionId connectionId, File folder) throws JanisConnectionException
	{
		this.connectionId = connectionId;
		if (! folder.isDirectory())
			throw new JanisConnectionException("No database folder "+folder.getAbsolutePath()+" for connection "+connectionId);
		children.put(new AbsoluteRefs(connectionId), new AbsoluteRefsProducerBitsSet());
		loadENDF(new File(folder, "endf"));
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
