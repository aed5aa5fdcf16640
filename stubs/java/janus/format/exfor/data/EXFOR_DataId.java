// Stand-in for the core library: the id of an EXFOR subentry, equal by value.
package janus.format.exfor.data;

public class EXFOR_DataId
{
	private String accessionNumber;
	private int subaccessionNumber;

	public EXFOR_DataId(String accessionNumber, int subaccessionNumber)
	{
		this.accessionNumber = accessionNumber;
		this.subaccessionNumber = subaccessionNumber;
	}

	/** Such as "70001" */
	public String getAccessionNumber() { return accessionNumber; }

	public int getSubaccessionNumber() { return subaccessionNumber; }

	/** Such as "70001.002" */
	public String getAccSubaccNumberString()
	{ return accessionNumber+"."+Integer.toString(1000+subaccessionNumber).substring(1); }

	public String toShortString() { return getAccSubaccNumberString(); }

	public boolean equals(Object o)
	{
		return (o instanceof EXFOR_DataId) && accessionNumber.equals(((EXFOR_DataId) o).accessionNumber)
			&& subaccessionNumber == ((EXFOR_DataId) o).subaccessionNumber;
	}

	public int hashCode() { return accessionNumber.hashCode()*31 + subaccessionNumber; }

	public String toString() { return "EXFOR "+getAccSubaccNumberString(); }
}
