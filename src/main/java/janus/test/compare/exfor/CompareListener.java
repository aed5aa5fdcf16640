package janus.test.compare.exfor;

/**
 * Listener of the search of the data comparable with EXFOR data
 */
public interface CompareListener
{
	public void onCompareMessage(String message);
	public void onCompareError(String message);
	public void onCompareNewData(String message);
	public void onCompareDone();
}
