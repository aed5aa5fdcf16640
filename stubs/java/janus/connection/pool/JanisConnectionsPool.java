// Stand-in for the core library: the connections named in the settings, loaded on demand or in the background.
package janus.connection.pool;

import janus.connection.JanisConnectionException;
import janus.connection.JanisConnectionId;
import janus.connection.JanisReadConnection;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.nea.settings.Settings;

public class JanisConnectionsPool implements JanisReadConnections
{
	private static final JanisConnectionsPool INSTANCE = new JanisConnectionsPool();
	/** Held while a connection loads, so a connection loads once */
	private static final Object LOADING = new Object();

	/** Label to JanisConnectionId, in the settings' order */
	private Map ids = new LinkedHashMap();
	/** JanisConnectionId to loaded JanisReadConnection */
	private Map connections = new LinkedHashMap();
	/** Threads started by initFromSettings(true) */
	private List loaders = new ArrayList();

	public static JanisConnectionsPool getInstance() { return INSTANCE; }

	/** One id per label of the "connections" setting; with connect, each starts loading in the background */
	public void initFromSettings(boolean connect)
	{
		String labels = Settings.getString("connections");
		String[] l = (labels == null)? new String[0] : labels.split(",");
		for (int i = 0; i < l.length; i++)
		{
			if (l[i].trim().length() == 0)
				continue;
			final JanisConnectionId id = new JanisConnectionId(l[i].trim());
			synchronized (this)
			{ ids.put(id.getLabel(), id); }
			if (! connect)
				continue;
			Thread loader = new Thread("Connect "+id)
			{
				public void run()
				{
					try
					{ connect(id, false); }
					catch (JanisConnectionException e)
					{ System.err.println(e.getMessage()); }
				}
			};
			synchronized (this)
			{ loaders.add(loader); }
			loader.start();
		}
	}

	/** The id of that label, null when the settings name no such connection */
	public synchronized JanisConnectionId getConnectionId(String label)
	{ return (JanisConnectionId) ids.get(label); }

	/**
	 * Loads the folder of setting "connection.<label>.path" (relative to the working directory),
	 * unless it is loaded already and reload is false; returns once it is loaded
	 */
	public static void connect(JanisConnectionId id, boolean reload) throws JanisConnectionException
	{
		synchronized (LOADING)
		{
			if (! reload && INSTANCE.getConnection(id) != null)
				return;
			String path = Settings.getString("connection."+id.getLabel()+".path");
			if (path == null)
				throw new JanisConnectionException("No path set for connection "+id);
			JanisReadConnection connection = new JanisReadConnection(id, new File(path));
			synchronized (INSTANCE)
			{ INSTANCE.connections.put(id, connection); }
		}
	}

	/** The loaded connection, null when it is not loaded */
	public synchronized JanisReadConnection getConnection(JanisConnectionId id)
	{ return (JanisReadConnection) connections.get(id); }

	public synchronized List getConnectedConnections()
	{ return new ArrayList(connections.values()); }

	/** Returns when every connection started by initFromSettings(true) has loaded (or failed) */
	public void waitForConnections()
	{
		List threads;
		synchronized (this)
		{ threads = new ArrayList(loaders); }
		try
		{
			for (int i = 0; i < threads.size(); i++)
				((Thread) threads.get(i)).join();
		}
		catch (InterruptedException e)
		{ Thread.currentThread().interrupt(); }
	}
}
