// Stand-in for the core library: the EXFOR dictionaries.
package janus.data.dictionaries;

import janus.data.dictionaries.codes.DataHeadingCodes;
import janus.data.dictionaries.quantities.NewQuantityCode;
import janus.data.dictionaries.quantities.WebQuantityCode;
import janus.database.DataTypeId;
import janus.math.units.Unit;

public interface ArcDicProvider
{
	DataHeadingCodes getDataHeadingCodes();

	/** The unit of an EXFOR unit code such as "MB/MEV", null when unknown */
	Unit getUnit(String exforUnit);

	/** The quantity of "SF5,SF6,SF7,SF8" (no general modifier, no trailing comma), null when unknown */
	NewQuantityCode getQuantity(String key);

	/** Null when unknown */
	WebQuantityCode getWebQuantity(NewQuantityCode quantity);

	boolean isGeneralModifier(String modifier);

	/** The datatype of a projectile (SF2), null when unknown */
	DataTypeId getDatatype(String projectile);
}
