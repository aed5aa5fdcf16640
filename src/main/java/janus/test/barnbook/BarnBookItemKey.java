/*
 * Identifies a book item by material and reaction alone, so the refs of the same pair in several
 * libraries fall under one map key.
 */
package janus.test.barnbook;

import janus.database.MaterialId;
import janus.database.endf.ReactionId;

/**
 * A material and a reaction of the book
 */
public class BarnBookItemKey
{
	private MaterialId materialId;
	private ReactionId reactionId;

	public BarnBookItemKey (MaterialId materialId, ReactionId reactionId)
	{
		this.materialId = materialId;
		this.reactionId = reactionId;
	}

	public MaterialId getMaterialId() { return materialId; }
	public ReactionId getReactionId() { return reactionId; }

	public boolean equals(Object o)
	{
		// Both fields must be non-null: a null materialId or reactionId makes equals and hashCode
		// throw NullPointerException.
		return (o instanceof BarnBookItemKey) && materialId.equals(((BarnBookItemKey) o).materialId)
			&& reactionId.equals(((BarnBookItemKey) o).reactionId);
	}

	public int hashCode() { return materialId.hashCode()*31 + reactionId.hashCode(); }

	/**
	 * The text ends in " MT" and the MT number, for example "MT102" for a reaction whose getMT()
	 * is 102.
	 */
	public String toString() { return materialId.toShortString()+" MT"+reactionId.getMT(); }
}
