// Stand-in for the core library: EXFOR codes to database ids.
package janus.format.exfor;

import janus.data.dictionaries.ArcDicProvider;
import janus.data.dictionaries.quantities.NewQuantityCode;
import janus.data.dictionaries.quantities.WebQuantityCode;
import janus.database.DataTypeId;
import janus.database.endf.ReactionId;

public class EXFOR_DatabaseIdConverter
{
	/** EXFOR processes (SF3) and their ENDF MT numbers */
	private static final String[] PROCESSES = { "TOT", "EL", "INL", "2N", "F", "G", "P", "A" };
	private static final int[] MTS = { 1, 2, 4, 16, 18, 102, 103, 107 };

	/** The ENDF reaction of a process such as "G" (MT 102) */
	public static ReactionId SF3toReactionId(String sf3) throws EXFOR_Exception
	{
		for (int i = 0; i < PROCESSES.length; i++)
			if (PROCESSES[i].equals(sf3))
				return new ReactionId(MTS[i]);
		throw new EXFOR_Exception("No MT for the process ["+sf3+"]");
	}

	/** The datatype of a projectile such as "N" */
	public static DataTypeId SF2toDatatypeId(ArcDicProvider dic, String sf2) throws EXFOR_Exception
	{
		DataTypeId id = dic.getDatatype(sf2);
		if (id == null)
			throw new EXFOR_Exception("No datatype for the projectile ["+sf2+"]");
		return id;
	}

	public static WebQuantityCode quantityToWebQuantity(ArcDicProvider dic, NewQuantityCode quantity)
					throws EXFOR_Exception
	{
		WebQuantityCode code = dic.getWebQuantity(quantity);
		if (code == null)
			throw new EXFOR_Exception("No web quantity for ["+quantity+"]");
		return code;
	}
}
