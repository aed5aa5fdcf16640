// Stand-in for the core library: a thread-safe FIFO queue that producers close when done.
package janus.format.tools;

import java.util.LinkedList;

public class ConsumerProducerQueue
{
	private LinkedList items = new LinkedList();
	private boolean closed;

	public synchronized void push(Object item)
	{
		if (closed)
			throw new IllegalStateException("Queue closed");
		items.addLast(item);
		notifyAll();
	}

	/** The next item, waiting for one while the queue is open; null once it is closed and empty */
	public synchronized Object pull()
	{
		while (items.isEmpty() && ! closed)
		{
			try
			{ wait(); }
			catch (InterruptedException e)
			{ return null; }
		}
		return items.isEmpty()? null : items.removeFirst();
	}

	/** True until the queue is closed and empty */
	public synchronized boolean isOpen()
	{ return ! closed || ! items.isEmpty(); }

	public synchronized void close()
	{
		closed = true;
		notifyAll();
	}
}
