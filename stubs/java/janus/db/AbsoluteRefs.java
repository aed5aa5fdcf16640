// Stand-in for the core library: references of a node, its connection included.
package janus.db;

import janus.connection.JanisConnectionId;

public class AbsoluteRefs extends RelativesRefs
{
	public AbsoluteRefs() {}

	public AbsoluteRefs(JanisConnectionId connectionId) { ids[CONNECTION] = connectionId; }

	/** A copy of the refs, their connection too when they have one */
	public AbsoluteRefs(RelativesRefs refs)
	{
		super(refs);
		ids[CONNECTION] = refs.ids[CONNECTION];
	}

	public void setConnectionId(JanisConnectionId id) { ids[CONNECTION] = id; }

	/** True when every level down to the datablock and the first data level is set */
	public boolean isAbsolute()
	{
		for (int i = 0; i <= DATA; i++)
			if (ids[i] == null)
				return false;
		return true;
	}

	/** A copy of these refs where the levels set in refs replace these */
	public AbsoluteRefs overwriteWith(RelativesRefs refs)
	{
		AbsoluteRefs r = new AbsoluteRefs(this);
		for (int i = 0; i < ids.length; i++)
			if (refs.ids[i] != null)
				r.ids[i] = refs.ids[i];
		return r;
	}

	/** The refs of the parent node: the deepest level set is cleared; null for a connection alone */
	public AbsoluteRefs getParent()
	{
		int i = ids.length-1;
		while (i > 0 && ids[i] == null)
			i--;
		if (i == 0)
			return null;
		AbsoluteRefs r = new AbsoluteRefs(this);
		r.ids[i] = null;
		return r;
	}
}
