// Stand-in for the core library: criteria of an EXFOR search; every criterion set must hold.
package janus.database.exfor;

import janus.data.dictionaries.ArcDicProvider;
import janus.data.dictionaries.ArcDicResourceProvider;
import janus.data.dictionaries.quantities.NewQuantityCode;
import janus.database.DataTypeId;
import janus.database.MaterialId;
import janus.database.endf.ReactionId;
import janus.db.AbsoluteRefsSet;
import janus.format.exfor.EXFOR_DatabaseIdConverter;
import janus.format.exfor.EXFOR_Exception;
import janus.format.exfor.data.EXFOR_Data;
import janus.format.exfor.data.EXFOR_DataPart;
import janus.format.exfor.data.reaction.EXFOR_Reaction;
import janus.format.exfor.data.reaction.EXFOR_ReactionImpl;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EXFOR_SearchParameters
{
	private static final ArcDicProvider DIC = ArcDicResourceProvider.INSTANCE;

	private Criteria accessionNumbers = new Criteria();
	private Criteria subaccessionNumbers = new Criteria();
	private Criteria reactions = new Criteria();
	/** The reaction set by initializeWith; a part matches only when all four are known and equal */
	private boolean reactionSet;
	private MaterialId target;
	private DataTypeId projectile;
	private ReactionId reactionId;
	private NewQuantityCode quantity;

	/** Accession numbers such as "20001"; '*' matches any characters */
	public Criteria getAccessionNumberCriteria() { return accessionNumbers; }

	/** Subaccession numbers such as 2 */
	public Criteria getSubaccessionNumberCriteria() { return subaccessionNumbers; }

	/** Reactions by their standard form (EXFOR_Reaction.toString()) */
	public Criteria getReactionCriteria() { return reactions; }

	/**
	 * The cross section of the reaction the ENDF refs share: target from their material, projectile
	 * from their datatype, process from their MT; nothing matches when one of them is not common
	 */
	public void initializeWith(AbsoluteRefsSet endfRefs)
	{
		reactionSet = true;
		target = endfRefs.getCommonMaterialId();
		projectile = endfRefs.getCommonDatatypeId();
		reactionId = (endfRefs.getCommonDatablockId() instanceof ReactionId)?
			(ReactionId) endfRefs.getCommonDatablockId() : null;
		quantity = DIC.getQuantity(",SIG");
	}

	/** True when the part and its subentry meet every criterion set */
	public boolean accept(EXFOR_DataPart part)
	{
		EXFOR_Data data = part.getParentEXFOR_Data();
		EXFOR_Reaction reaction = data.getDescribedReaction(part.getYHeadingsGroup());
		if (! accessionNumbers.accept(data.getEXFOR_DataId().getAccessionNumber())
			|| ! subaccessionNumbers.accept(String.valueOf(data.getEXFOR_DataId().getSubaccessionNumber()))
			|| ! reactions.accept(reaction == null? null : reaction.toString()))
			return false;
		if (! reactionSet)
			return true;
		if (reaction == null || reaction.getComponents().size() != 1 || target == null || reactionId == null)
			return false;
		EXFOR_ReactionImpl c = (EXFOR_ReactionImpl) reaction.getComponents().get(0);
		try
		{
			return target.equals(MaterialId.fromSF1(c.getSF(1))) && reactionId.equals(EXFOR_DatabaseIdConverter.SF3toReactionId(c.getSF(3)))
				&& EXFOR_DatabaseIdConverter.SF2toDatatypeId(DIC, c.getSF(2)).equals(projectile)
				&& quantity != null && quantity.equals(c.getDic236Quantity());
		}
		catch (EXFOR_Exception e)
		{ return false; }
	}

	/** Values accepted by a criterion: any when none was added */
	public static class Criteria
	{
		private List patterns = new ArrayList();

		public void addPattern(String pattern)
		{ patterns.add(pattern); }

		public void addPoint(int point)
		{ patterns.add(String.valueOf(point)); }

		boolean accept(String value)
		{
			if (patterns.isEmpty())
				return true;
			for (int i = 0; value != null && i < patterns.size(); i++)
			{
				String[] parts = ((String) patterns.get(i)).split("\\*", -1);
				StringBuffer regex = new StringBuffer();
				for (int j = 0; j < parts.length; j++)
					regex.append(j > 0? ".*" : "").append(Pattern.quote(parts[j]));
				if (value.matches(regex.toString()))
					return true;
			}
			return false;
		}
	}
}
