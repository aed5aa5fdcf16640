// Stand-in for the core library: a set of node references with the ids they share.
package janus.db;

import janus.connection.JanisConnectionId;
import janus.database.CategoryId;
import janus.database.DataTypeId;
import janus.database.DatablockId;
import janus.database.MaterialId;
import java.util.Collection;
import java.util.Iterator;

public abstract class AbsoluteRefsSet
{
	private Collection refs;

	protected AbsoluteRefsSet(Collection refs) { this.refs = refs; }

	public int size() { return refs.size(); }

	public void add(AbsoluteRefs r) { refs.add(r); }

	public AbsoluteRefsIterator iteratorAbsoluteRefs()
	{ return new AbsoluteRefsIterator(refs.iterator()); }

	public JanisConnectionId getCommonConnectionId() { return (JanisConnectionId) getCommon(RelativesRefs.CONNECTION); }
	public DataTypeId getCommonDatatypeId() { return (DataTypeId) getCommon(RelativesRefs.DATATYPE); }
	public CategoryId getCommonCategoryId() { return (CategoryId) getCommon(RelativesRefs.CATEGORY); }
	public MaterialId getCommonMaterialId() { return (MaterialId) getCommon(RelativesRefs.MATERIAL); }
	public DatablockId getCommonDatablockId() { return (DatablockId) getCommon(RelativesRefs.DATABLOCK); }

	/** The id every refs has at that level, null when they differ or the set is empty */
	private Object getCommon(int level)
	{
		Object common = null;
		for (Iterator it = refs.iterator(); it.hasNext();)
		{
			Object id = ((AbsoluteRefs) it.next()).ids[level];
			if (id == null || (common != null && ! common.equals(id)))
				return null;
			common = id;
		}
		return common;
	}

	/** Iterator over AbsoluteRefs */
	public static class AbsoluteRefsIterator
	{
		private Iterator it;

		AbsoluteRefsIterator(Iterator it) { this.it = it; }

		public boolean hasNext() { return it.hasNext(); }

		public Object next() { return it.next(); }
	}
}
