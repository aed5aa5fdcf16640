/*
 * Records one SCM group result: the data type, web quantity and reaction of the group, its number
 * of data sets, their dimensions, the outliers found and the total X bin count. Every field is set
 * by the constructor and has no setter.
 */
package janus.test.scm;

import janus.data.dictionaries.quantities.WebQuantityCode;
import janus.database.DataTypeId;
import janus.format.exfor.data.reaction.EXFOR_Reaction;
import janus.test.compare.DataDimensions;

import java.util.List;

/**
 * The SCM outliers of one group of data sets of a reaction
 */
public class SCMResult
{
	private DataTypeId dataTypeId;
	private WebQuantityCode webQuantityCode;
	private int nbDataSets;
	private EXFOR_Reaction reaction;
	private DataDimensions dimensions;
	/**
	 * SCMOutlier elements; its size is the outlier count the console output prints.
	 */
	private List outliers;
	/**
	 * The X bin total of the whole group, printed next to the outlier count.
	 */
	private int totalNbXBins;

	public SCMResult (DataTypeId dataTypeId, WebQuantityCode webQuantityCode, int nbDataSets,
			EXFOR_Reaction reaction, DataDimensions dimensions, List outliers, int totalNbXBins)
	{
		this.dataTypeId = dataTypeId;
		this.webQuantityCode = webQuantityCode;
		this.nbDataSets = nbDataSets;
		this.reaction = reaction;
		this.dimensions = dimensions;
		this.outliers = outliers;
		this.totalNbXBins = totalNbXBins;
	}

	public DataTypeId getDataTypeId() { return dataTypeId; }
	public WebQuantityCode getWebQuantityCode() { return webQuantityCode; }
	public int getNbDataSets() { return nbDataSets; }
	public EXFOR_Reaction getReaction() { return reaction; }
	public DataDimensions getDimensions() { return dimensions; }
	/** SCMOutlier elements */
	public List getOutliers() { return outliers; }
	public int getTotalNbXBins() { return totalNbXBins; }
}
