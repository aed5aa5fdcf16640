// Stand-in for the core library: math helpers.
package janus.math;

public class JMath
{
	public static double sqr(double x)
	{ return x*x; }

	public static double log10(double x)
	{ return Math.log10(x); }

	public static double pow10(double x)
	{ return Math.pow(10., x); }
}
