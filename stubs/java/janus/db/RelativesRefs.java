// Stand-in for the core library: references of a node inside a connection, an id per level.
package janus.db;

import janus.database.CategoryId;
import janus.database.DataSetId;
import janus.database.DataTypeId;
import janus.database.DatablockId;
import janus.database.MaterialId;
import java.util.Arrays;

public class RelativesRefs
{
	/** Levels: connection, datatype, category, material, dataset, datablock, then the data levels */
	static final int CONNECTION = 0, DATATYPE = 1, CATEGORY = 2, MATERIAL = 3, DATASET = 4, DATABLOCK = 5, DATA = 6;

	/** The id of each level, null where unset; relative refs leave the connection unset */
	Object[] ids = new Object[DATA+2];

	public RelativesRefs() {}

	/** A copy of the refs without their connection */
	public RelativesRefs(RelativesRefs refs)
	{
		ids = (Object[]) refs.ids.clone();
		ids[CONNECTION] = null;
	}

	public void setDatatypeId(DataTypeId id) { ids[DATATYPE] = id; }
	public void setCategoryId(CategoryId id) { ids[CATEGORY] = id; }
	public CategoryId getCategoryId() { return (CategoryId) ids[CATEGORY]; }
	public void setMaterialId(MaterialId id) { ids[MATERIAL] = id; }
	public MaterialId getMaterialId() { return (MaterialId) ids[MATERIAL]; }
	public void setDatasetId(DataSetId id) { ids[DATASET] = id; }
	public DataSetId getDatasetId() { return (DataSetId) ids[DATASET]; }
	public void setDatablockId(DatablockId id) { ids[DATABLOCK] = id; }
	public DatablockId getDatablockId() { return (DatablockId) ids[DATABLOCK]; }

	/** The id of the data at that level (0 or 1) under the datablock */
	public void setDataId(int level, Object id) { ids[DATA+level] = id; }
	public Object getDataId(int level) { return ids[DATA+level]; }

	public boolean equals(Object o)
	{ return o != null && o.getClass() == getClass() && Arrays.equals(ids, ((RelativesRefs) o).ids); }

	public int hashCode() { return Arrays.hashCode(ids); }

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ids.length; i++)
			if (ids[i] != null)
				sb.append('/').append(ids[i]);
		return sb.toString();
	}
}
