// Stand-in for the core library: a data node.
package janus.data;

public interface Data
{
	Object getDataId();

	/** True when this data is an instance of the producer type */
	boolean isProducer(Class producerType);
}
