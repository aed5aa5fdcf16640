// Stand-in for the core library: an output stream that discards every byte.
package org.nea.tools.io;

import java.io.OutputStream;

public class NullOutputStream extends OutputStream
{
	public void write(int b) {}
	public void write(byte[] b, int off, int len) {}
}
