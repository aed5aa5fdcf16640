// Stand-in for the core library: an EXFOR subentry with a REACTION, its tables and data parts.
package janus.format.exfor.data;

import janus.data.Data;
import janus.data.dictionaries.codes.DataHeadingCode;
import janus.db.JanisNode;
import janus.format.exfor.data.EXFOR_DataVariables.HeadingsGroup;
import janus.format.exfor.data.reaction.EXFOR_Reaction;
import janus.math.units.AbstractValue;
import janus.math.units.Value;

import java.util.Map;

public class EXFOR_Data extends JanisNode
{
	private EXFOR_DataId id;
	private EXFOR_DataVariables variables;
	private Map reactions;
	private int nbPoints;
	private EXFOR_DataPart[] parts;

	/** reactions: pointer ("1", or " " when none) to EXFOR_Reaction; one part per y group */
	public EXFOR_Data(EXFOR_DataId id, EXFOR_DataVariables variables, Map reactions, int nbPoints)
	{
		this.id = id;
		this.variables = variables;
		this.reactions = reactions;
		this.nbPoints = nbPoints;
		HeadingsGroup[] yGroups = variables.getGroupsY();
		parts = new EXFOR_DataPart[yGroups.length];
		for (int i = 0; i < parts.length; i++)
			parts[i] = new EXFOR_DataPart(this, yGroups[i]);
	}

	public EXFOR_DataId getEXFOR_DataId() { return id; }

	/** Its EXFOR_DataPart */
	public Data[] getDatas() { return (Data[]) parts.clone(); }

	/** The first part of that y main heading, null when none */
	public EXFOR_DataPart getPart(DataHeadingCode mainHeading)
	{
		for (int i = 0; i < parts.length; i++)
			if (parts[i].getYHeadingsGroup().getMainHeading().equals(mainHeading))
				return parts[i];
		return null;
	}

	/** The reaction of the group's pointer, else the one without pointer; null when none */
	public EXFOR_Reaction getDescribedReaction(HeadingsGroup group)
	{
		EXFOR_Reaction r = (EXFOR_Reaction) reactions.get(String.valueOf(group.getPointer()));
		return (r != null)? r : (EXFOR_Reaction) reactions.get(" ");
	}

	/** Its number of rows */
	public int getNbPoints() { return nbPoints; }

	public EXFOR_DataVariables getVariables() { return variables; }

	/** Value, ValueMin, ValueMax, ValueMinMax or EmptyValue */
	public AbstractValue getValue(HeadingsGroup group, int iRow) { return group.getValue(iRow); }

	/** A magnitude, null when none; its unit may be Unit.PERCENT */
	public Value getErrorNeg(HeadingsGroup group, int iRow) { return group.getError(false, iRow); }

	/** A magnitude, null when none; its unit may be Unit.PERCENT */
	public Value getErrorPos(HeadingsGroup group, int iRow) { return group.getError(true, iRow); }
}
