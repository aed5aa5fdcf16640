// Stand-in for the core library: data given as a function.
package janus.data;

public interface DataFunction extends Data
{
	Function getFunction();
}
