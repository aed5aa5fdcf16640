/*
 * Maps an EXFOR reaction to the ENDF cross sections it can be compared with. getComparableENDFData
 * first requires a single component whose quantity code is CS, then turns SF3 into a reaction id,
 * SF2 into a projectile data type and SF1 into a material. It throws CannotCompareException, with
 * a type and a detail, at the first of these steps that fails. Then, for each connected
 * connection, it walks from the material to each library, to the reaction under it, and to the
 * data functions under that, proving each level present by walking up the tree. Each find goes to
 * the listener, which is told done at the end.
 */
package janus.test.compare.exfor;

import janus.connection.JanisConnectionException;
import janus.connection.JanisReadConnection;
import janus.connection.pool.JanisReadConnections;
import janus.data.DataFunction;
import janus.data.dictionaries.ArcDicProvider;
import janus.data.dictionaries.quantities.NewQuantityCode;
import janus.database.CategoryId;
import janus.database.DataTypeId;
import janus.database.MaterialId;
import janus.database.endf.ReactionId;
import janus.db.AbsoluteRefs;
import janus.db.AbsoluteRefsProducerBits;
import janus.db.JanisNode;
import janus.format.exfor.EXFOR_DatabaseIdConverter;
import janus.format.exfor.EXFOR_Exception;
import janus.format.exfor.data.EXFOR_DataPart;
import janus.format.exfor.data.reaction.EXFOR_Reaction;
import janus.format.exfor.data.reaction.EXFOR_ReactionImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Finds the ENDF data comparable with EXFOR data: the cross sections of the same target,
 * projectile and MT in every library
 */
public class EXFORtoENDF
{
	/** The EXFOR data cannot be compared with ENDF data */
	public static class CannotCompareException extends Exception
	{
		/**
		 * Kept apart so callers can report type and detail separately; the message joins them with
		 * " : ", the same form the console outputs print for checkerMessage(type, detail).
		 */
		private String messageType;
		private String messageDetail;

		public CannotCompareException (String messageType, String messageDetail)
		{
			super(messageType+" : "+messageDetail);
			this.messageType = messageType;
			this.messageDetail = messageDetail;
		}

		public String getMessageType() { return messageType; }
		public String getMessageDetail() { return messageDetail; }
	}

	private JanisReadConnections connections;
	private ArcDicProvider dicProvider;
	private CompareListener listener;

	public EXFORtoENDF (JanisReadConnections connections, ArcDicProvider dicProvider, CompareListener listener)
	{
		this.connections = connections;
		this.dicProvider = dicProvider;
		this.listener = listener;
	}

	/**
	 * The ENDF cross sections of the reaction described by the EXFOR data part,
	 * DataSetId -> DataFunction, empty when no library holds it
	 * @throws CannotCompareException when the reaction is not a single cross section with an MT
	 */
	public Map getComparableENDFData (EXFOR_DataPart exforDataPart, EXFOR_Reaction reaction)
				throws CannotCompareException, JanisConnectionException
	{
		List components = reaction.getComponents();
		// A reaction with more or fewer than one component is refused.
		if (components.size() != 1)
			throw new CannotCompareException("Not a single reaction", reaction.getExforString());
		EXFOR_ReactionImpl component = (EXFOR_ReactionImpl) components.get(0);
		NewQuantityCode quantity = component.getDic236Quantity();
		// A null quantity is refused before getCode is read.
		if (quantity == null || ! quantity.getCode().equals("CS"))
			throw new CannotCompareException("Not a cross section", reaction.getExforString());
		// Each conversion below turns the converter's EXFOR_Exception into a
		// CannotCompareException naming the subfield that failed.
		ReactionId reactionId;
		try
		{ reactionId = EXFOR_DatabaseIdConverter.SF3toReactionId(component.getSF(3)); }
		catch (EXFOR_Exception e)
		{ throw new CannotCompareException("No MT for the process", component.getSF(3)); }
		DataTypeId datatypeId;
		try
		{ datatypeId = EXFOR_DatabaseIdConverter.SF2toDatatypeId(dicProvider, component.getSF(2)); }
		catch (EXFOR_Exception e)
		{ throw new CannotCompareException("Unknown projectile", component.getSF(2)); }
		// The target is reported unknown through a null return rather than an exception.
		MaterialId materialId = MaterialId.fromSF1(component.getSF(1));
		if (materialId == null)
			throw new CannotCompareException("Unknown target", component.getSF(1));

		// DataSetId -> DataFunction over every connection; a library id met on two connections
		// keeps the last one.
		Map result = new HashMap();
		for (Iterator itConn = connections.getConnectedConnections().iterator(); itConn.hasNext();)
		{
			JanisReadConnection conn = (JanisReadConnection) itConn.next();
			// Refs down to the material level: the connection id from the constructor, the other
			// levels set here.
			AbsoluteRefs materialRefs = new AbsoluteRefs(conn.getConnectionId());
			materialRefs.setDatatypeId(datatypeId);
			materialRefs.setCategoryId(CategoryId.ENDF);
			materialRefs.setMaterialId(materialId);
			// A connection without the material only yields a message and the next one is tried.
			if (! isPresent(conn, materialRefs))
			{
				listener.onCompareMessage("No ENDF data for "+materialId.toShortString()+" in "+conn.getConnectionId());
				continue;
			}
			// Each library of the material, then the MT, then its data
			for (Iterator itLib = conn.getTree(materialRefs).iterator(); itLib.hasNext();)
			{
				// Each library's refs, extended with the MT; presence is checked before getTree,
				// so a library lacking this MT is skipped quietly.
				AbsoluteRefs reactionRefs = new AbsoluteRefs(((AbsoluteRefsProducerBits) itLib.next()).getAbsRefs());
				reactionRefs.setDatablockId(reactionId);
				if (! isPresent(conn, reactionRefs))
					continue;
				for (Iterator itData = conn.getTree(reactionRefs).iterator(); itData.hasNext();)
				{
					JanisNode node = conn.getJanisNode(((AbsoluteRefsProducerBits) itData.next()).getAbsRefs());
					// Only data function nodes are kept, keyed by the library's dataset id, so
					// with several functions under one MT the last one wins.
					if (node instanceof DataFunction)
					{
						result.put(reactionRefs.getDatasetId(), node);
						listener.onCompareNewData(reactionRefs.getDatasetId().getName());
					}
				}
			}
		}
		// Told once, after every connection has been walked.
		listener.onCompareDone();
		return result;
	}

	/** True when the node is a child of its parent, and so on up to the connection */
	private boolean isPresent(JanisReadConnection conn, AbsoluteRefs refs) throws JanisConnectionException
	{
		// The recursion ends at refs with no parent, which count as present.
		AbsoluteRefs parent = refs.getParent();
		if (parent == null)
			return true;
		// Each level is confirmed before its parent's children are listed, from the top down.
		if (! isPresent(conn, parent))
			return false;
		// Present when one of the parent's children has refs equal to refs.
		for (Iterator it = conn.getTree(parent).iterator(); it.hasNext();)
			if (((AbsoluteRefsProducerBits) it.next()).getAbsRefs().equals(refs))
				return true;
		return false;
	}
}
