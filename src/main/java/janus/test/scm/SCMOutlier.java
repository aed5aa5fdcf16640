package janus.test.scm;

import janus.math.DoubleRange;

import java.util.Set;

/**
 * A group of outlying points in one X cell: the X bins, the Y gap and the Y range of the outliers,
 * on the polynomial scale and on the original one
 */
public class SCMOutlier
{
	private DoubleRange[] xBinsPoly;
	private DoubleRange yGapPoly;
	private DoubleRange yOutliersPoly;
	private DoubleRange[] xBinsOrig;
	private DoubleRange yGap;
	private DoubleRange yOutliers;
	private int gapLength;
	private double weight;
	private Set x4DataIds;

	public SCMOutlier (DoubleRange[] xBinsPoly, DoubleRange yGapPoly, DoubleRange yOutliersPoly,
			DoubleRange[] xBinsOrig, DoubleRange yGap, DoubleRange yOutliers,
			int gapLength, double weight, Set x4DataIds)
	{
		this.xBinsPoly = xBinsPoly;
		this.yGapPoly = yGapPoly;
		this.yOutliersPoly = yOutliersPoly;
		this.xBinsOrig = xBinsOrig;
		this.yGap = yGap;
		this.yOutliers = yOutliers;
		this.gapLength = gapLength;
		this.weight = weight;
		this.x4DataIds = x4DataIds;
	}

	public DoubleRange getXBinPoly(int iXDim) { return xBinsPoly[iXDim]; }
	public DoubleRange getYBinGapPoly() { return yGapPoly; }
	public DoubleRange getYBinOutliersPoly() { return yOutliersPoly; }
	public DoubleRange[] getXBinsOrig() { return xBinsOrig; }
	public DoubleRange getYGap() { return yGap; }
	public DoubleRange getYOutliers() { return yOutliers; }
	public int getGapLength() { return gapLength; }
	public double getWeight() { return weight; }
	/** EXFOR_DataId of the outlying data sets */
	public Set getX4DataIds() { return x4DataIds; }
}
