// Stand-in for the core library: the refs of a node with what the node produces.
package janus.db;

import janus.view.ProducerBit;

public class AbsoluteRefsProducerBits
{
	private AbsoluteRefs absRefs;
	private ProducerBit producerBits;

	public AbsoluteRefsProducerBits(AbsoluteRefs absRefs, ProducerBit producerBits)
	{
		this.absRefs = absRefs;
		this.producerBits = producerBits;
	}

	public AbsoluteRefs getAbsRefs() { return absRefs; }
	public ProducerBit getProducerBits() { return producerBits; }
}
