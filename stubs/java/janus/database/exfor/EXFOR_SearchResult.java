// Stand-in for the core library: one hit of an EXFOR search, a data part of a subentry.
package janus.database.exfor;

import janus.db.RelativesRefs;
import janus.format.exfor.data.EXFOR_DataId;

public class EXFOR_SearchResult
{
	private EXFOR_DataId dataId;
	private RelativesRefs refs;

	public EXFOR_SearchResult(EXFOR_DataId dataId, RelativesRefs refs)
	{
		this.dataId = dataId;
		this.refs = refs;
	}

	/** Column 0: the EXFOR_DataId of the subentry */
	public Object getValueAt(int column)
	{
		if (column != 0)
			throw new IndexOutOfBoundsException("No column "+column);
		return dataId;
	}

	/** The refs of the subentry's EXFOR_Data node, relative to the connection */
	public RelativesRefs getRelativesRefs() { return refs; }
}
