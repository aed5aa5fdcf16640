/*
 * Collects, across every connected connection, the EXFOR data nodes that match a reaction. Each
 * connection is searched with the reaction's string as pattern. Each hit's relative refs are
 * resolved against that connection's id into a node, and EXFOR data nodes are kept by their data
 * id. A failure on one connection goes to the output and the remaining connections are still
 * searched.
 */
package janus.test.compare.exfor;

import janus.connection.JanisReadConnection;
import janus.connection.pool.JanisReadConnections;
import janus.database.exfor.EXFOR_SearchParameters;
import janus.database.exfor.EXFOR_SearchResult;
import janus.database.exfor.EXFOR_SearchResults;
import janus.db.AbsoluteRefs;
import janus.db.JanisNode;
import janus.format.exfor.data.EXFOR_Data;
import janus.format.exfor.data.reaction.EXFOR_Reaction;
import janus.test.CheckThreadOutput;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Finds the EXFOR data of a reaction in the connected connections
 */
public class EXFORSearchHelper
{
	private JanisReadConnections connections;
	private CheckThreadOutput output;

	public EXFORSearchHelper (JanisReadConnections connections, CheckThreadOutput output)
	{
		this.connections = connections;
		this.output = output;
	}

	/**
	 * Every EXFOR data that describes this reaction, in a new map EXFOR_DataId -> EXFOR_Data;
	 * search failures are reported and give what was found
	 */
	public Map getEXFORData(EXFOR_Reaction reaction)
	{
		Map result = new HashMap();
		for (Iterator itConn = connections.getConnectedConnections().iterator(); itConn.hasNext();)
		{
			JanisReadConnection conn = (JanisReadConnection) itConn.next();
			EXFOR_SearchParameters searchParameters = new EXFOR_SearchParameters();
			// A fresh parameters object per connection; the pattern is toString, while the failure
			// message uses getExforString.
			searchParameters.getReactionCriteria().addPattern(reaction.toString());
			try
			{
				EXFOR_SearchResults searchResults = (EXFOR_SearchResults) conn.search(searchParameters);
				while (searchResults.hasNext())
				{
					EXFOR_SearchResult searchResult = (EXFOR_SearchResult) searchResults.next();
					// A hit without relative refs cannot be resolved to a node, so it is passed
					// over.
					if (searchResult.getRelativesRefs() == null)
						continue;
					AbsoluteRefs absRefs = new AbsoluteRefs(conn.getConnectionId()).overwriteWith(searchResult.getRelativesRefs());
					JanisNode node = conn.getJanisNode(absRefs);
					if (node instanceof EXFOR_Data)
						result.put(((EXFOR_Data) node).getEXFOR_DataId(), node);
				}
				searchResults.close();
			}
			catch (Exception e)
			{
				output.checkerException("EXFOR search failed for "+reaction.getExforString(), e);
			}
		}
		return result;
	}
}
