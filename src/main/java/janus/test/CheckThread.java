package janus.test;

import janus.db.JanisNode;
import janus.format.tools.ConsumerProducerQueue;

/**
 * A checking thread: it pulls Janis nodes from a queue and processes each,
 * until the queue is closed and empty
 */
public abstract class CheckThread extends Thread
{
	private ConsumerProducerQueue queue;
	private CheckThreadOutput output;

	/**
	 * @param options options of the check (kept by the subclass)
	 * @param threadName name of the thread
	 * @param queue queue of the nodes to process, null when the thread is not run
	 * @param output checking output interface
	 */
	public CheckThread (CheckOptions options, String threadName, ConsumerProducerQueue queue, CheckThreadOutput output)
	{
		super(threadName);
		this.queue = queue;
		this.output = output;
	}

	/**
	 * A null pull is skipped. Any Throwable from one node is reported so the thread keeps serving
	 * later nodes.
	 */
	public void run()
	{
		while (queue.isOpen())
		{
			JanisNode node = (JanisNode) queue.pull();
			if (node == null)
				continue;
			try
			{ processJanisNode(node); }
			catch (Throwable t)
			{ output.checkerException(getName()+" "+t.getMessage(), t); }
		}
	}

	/** Check one node */
	protected abstract void processJanisNode(JanisNode node);
}
