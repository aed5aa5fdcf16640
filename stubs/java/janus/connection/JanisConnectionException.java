// Stand-in for the core library: a connection cannot give what is asked.
package janus.connection;

public class JanisConnectionException extends Exception
{
	public JanisConnectionException(String message) { super(message); }
	public JanisConnectionException(String message, Throwable cause) { super(message, cause); }
}
