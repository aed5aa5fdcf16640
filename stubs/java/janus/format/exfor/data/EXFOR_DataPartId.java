// Stand-in for the core library: the id of a data part, its y main heading and pointer; equal by value.
package janus.format.exfor.data;

public class EXFOR_DataPartId
{
	private String mainHeading;
	private char pointer;

	public EXFOR_DataPartId(String mainHeading, char pointer)
	{
		this.mainHeading = mainHeading;
		this.pointer = pointer;
	}

	/** Such as "DATA" */
	public String getMainHeadingCodeStr() { return mainHeading; }

	public boolean equals(Object o)
	{
		return (o instanceof EXFOR_DataPartId) && mainHeading.equals(((EXFOR_DataPartId) o).mainHeading)
			&& pointer == ((EXFOR_DataPartId) o).pointer;
	}

	public int hashCode() { return mainHeading.hashCode()*31 + pointer; }

	public String toString() { return mainHeading+((pointer == ' ')? "" : " "+pointer); }
}
