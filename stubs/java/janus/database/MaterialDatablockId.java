// Stand-in for the core library: datablocks about a whole material.
package janus.database;

public class MaterialDatablockId extends DatablockId
{
	public static final MaterialDatablockId GENERAL_INFORMATION = new MaterialDatablockId("General information");

	private MaterialDatablockId(String name) { super(name); }
}
