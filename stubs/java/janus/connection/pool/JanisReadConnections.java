// Stand-in for the core library: the read connections a search can use.
package janus.connection.pool;

import java.util.List;

public interface JanisReadConnections
{
	/** The connections loaded so far (JanisReadConnection elements) */
	List getConnectedConnections();
}
