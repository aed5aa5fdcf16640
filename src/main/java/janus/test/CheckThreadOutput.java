package janus.test;

/**
 * Output interface of the checking tools: messages, errors and successes
 */
public interface CheckThreadOutput
{
	/** A plain message */
	public void checkerMessage(String message);
	/** A message of a given type, with its detail */
	public void checkerMessage(String type, String detail);
	/** A failure, with its cause */
	public void checkerException(String message, Throwable t);
	/** One checked item failed */
	public void checkerError();
	/** One checked item succeeded */
	public void checkerSuccess();
}
