// Stand-in for the core library: what a node produces, as bits; also a set of such bits.
package janus.view;

public class ProducerBit
{
	public static final ProducerBit NONE = new ProducerBit(0);
	public static final ProducerBit PLOT_PRODUCER_BIT = new ProducerBit(1);

	private int mask;

	public ProducerBit(int mask) { this.mask = mask; }

	public boolean isProducer(ProducerBit bit)
	{ return (mask & bit.mask) != 0; }
}
