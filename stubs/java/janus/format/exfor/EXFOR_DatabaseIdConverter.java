// Stand-in for the core library: EXFOR codes to database ids.
package janus.format.exfor;

import janus.data.dictionaries.ArcDicProvider;
import janus.data.dictionaries.quantities.NewQuantityCode;
import janus.data.dictionaries.quantities.WebQuantityCode;
import janus.database.DataTypeId;

public class EXFOR_DatabaseIdConverter
{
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
