// Stand-in for the core library: a node of a connection's tree.
package janus.db;

public abstract class JanisNode
{
	public boolean isProducer(Class producerType)
	{ return producerType.isInstance(this); }
}
