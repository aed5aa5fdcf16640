// Stand-in for the core library: one component of an EXFOR reaction code, subfields SF1 to SF9.
package janus.format.exfor.data.reaction;

import janus.data.dictionaries.ArcDicProvider;
import janus.data.dictionaries.quantities.NewQuantityCode;

public class EXFOR_ReactionImpl
{
	/** sf[1] to sf[9], "" when blank */
	private String[] sf;
	private String generalModifiers;
	private NewQuantityCode quantity;

	EXFOR_ReactionImpl(ArcDicProvider dic, String[] sf)
	{
		this.sf = sf;
		StringBuffer general = new StringBuffer();
		StringBuffer other = new StringBuffer();
		String[] modifiers = sf[8].split("/");
		for (int i = 0; i < modifiers.length; i++)
		{
			StringBuffer b = dic.isGeneralModifier(modifiers[i])? general : other;
			if (modifiers[i].length() > 0)
				b.append(b.length() > 0? "/" : "").append(modifiers[i]);
		}
		generalModifiers = general.toString();
		quantity = dic.getQuantity((sf[5]+","+sf[6]+","+sf[7]+","+other).replaceAll(",+$", ""));
	}

	/** Subfield 1 (target) to 9 (data type), "" when blank */
	public String getSF(int i) { return sf[i]; }

	/** The general modifiers of SF8 joined with '/', "" when none */
	public String getGeneralModifiers() { return generalModifiers; }

	/** The quantity of SF5 to SF8 without general modifiers, null when unknown */
	public NewQuantityCode getDic236Quantity() { return quantity; }

	/** The standard form, such as 26-FE-56(N,G)26-FE-57,,SIG */
	public String toString()
	{
		int last = 9;
		while (last > 4 && sf[last].length() == 0)
			last--;
		StringBuffer b = new StringBuffer(sf[1]).append('(').append(sf[2]).append(',').append(sf[3]).append(')');
		b.append(sf[4]);
		for (int i = 5; i <= last; i++)
			b.append(',').append(sf[i]);
		return b.toString();
	}
}
