// Stand-in for the core library: a target material by Z and A (A = 0 for a natural element or a compound).
package janus.database;

public class MaterialId
{
	private static final String[] SYMBOLS = ("n H He Li Be B C N O F Ne Na Mg Al Si P S Cl Ar K Ca Sc Ti V Cr"
		+" Mn Fe Co Ni Cu Zn Ga Ge As Se Br Kr Rb Sr Y Zr Nb Mo Tc Ru Rh Pd Ag Cd In Sn Sb Te I Xe Cs Ba"
		+" La Ce Pr Nd Pm Sm Eu Gd Tb Dy Ho Er Tm Yb Lu Hf Ta W Re Os Ir Pt Au Hg Tl Pb Bi Po At Rn Fr Ra"
		+" Ac Th Pa U Np Pu Am Cm Bk Cf Es Fm").split(" ");

	private int z;
	private int a;

	public MaterialId(int z, int a)
	{
		this.z = z;
		this.a = a;
	}

	/** The material of an EXFOR target such as "26-FE-56", or "55-CS-CMP" (A = 0); null when not of that form */
	public static MaterialId fromSF1(String sf1)
	{
		String[] parts = sf1.split("-");
		if (parts.length < 3 || ! parts[0].matches("\\d+"))
			return null;
		String a = parts[2].replaceAll("\\D.*", "");
		return new MaterialId(Integer.parseInt(parts[0]), (a.length() == 0)? 0 : Integer.parseInt(a));
	}


	/** Element symbol then A, such as "Fe56"; the symbol alone when A is 0 */
	public String toShortString()
	{
		String symbol = (z >= 0 && z < SYMBOLS.length)? SYMBOLS[z] : "Z"+z;
		return (a == 0)? symbol : symbol+a;
	}

	public boolean equals(Object o)
	{ return (o instanceof MaterialId) && z == ((MaterialId) o).z && a == ((MaterialId) o).a; }

	public int hashCode() { return z*1000 + a; }

	public String toString() { return toShortString(); }
}
