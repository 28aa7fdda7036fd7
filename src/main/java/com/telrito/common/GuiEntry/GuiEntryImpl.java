package com.telrito.common.GuiEntry;

import com.telrito.common.util.MppContext;
import com.telrito.common.util.ReleaseInfoParser;
import com.telrito.common.util.ToolUtilities;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.rmi.RemoteException;

/**
 * The server's GUI entry service: it tells the launcher (GuiEntryFrame) whether its client is
 * current and serves the client zip over HTTP.
 * Settings (conf/base.conf): base.guiEntry.clientZip, the zip holding the dfc_client folder
 * (default &lt;app root&gt;download/dfc_client.zip); base.guiEntry.httpPort, the port of the
 * download (default 0: any free port).
 */
public class GuiEntryImpl extends AbstractGuiEntryImpl
{
	private static final long serialVersionUID = 1L;

	private transient HttpServer m_http = null;

	public GuiEntryImpl() throws RemoteException
	{
		super();
	}

	/** A client needs an upgrade when its version differs from the server's. */
	@Override
	public boolean checkNeedUpgrad(String guiVersion)
	{
		String sServerVer = null;
		try
		{
			sServerVer = ReleaseInfoParser.getInstance().getServerVersion();
		} catch (Throwable err)
		{
			err.printStackTrace();
		}
		return sServerVer != null && !ToolUtilities.isStringEqual(sServerVer, guiVersion);
	}

	@Override
	public String getFileName()
	{
		return MppContext.getString("base.guiEntry.clientZip", MppContext.getRootDir() + "download/dfc_client.zip");
	}

	@Override
	public long getFileLength() throws RemoteException
	{
		return new File(getFileName()).length();
	}

	/** @param sip the address the launcher reached this server at */
	@Override
	public synchronized String getWebUrl(String sip) throws RemoteException
	{
		try
		{
			if (m_http == null)
			{
				m_http = HttpServer.create(new InetSocketAddress(MppContext.getInt("base.guiEntry.httpPort", 0)), 0);
				m_http.createContext("/", new HttpHandler()
				{
					@Override
					public void handle(HttpExchange exchange) throws IOException
					{
						File file = new File(getFileName());
						try
						{
							if (!file.isFile())
							{
								exchange.sendResponseHeaders(404, -1);
								return;
							}
							exchange.sendResponseHeaders(200, file.length());
							try (OutputStream out = exchange.getResponseBody())
							{
								Files.copy(file.toPath(), out);
							}
						} finally
						{
							exchange.close();
						}
					}
				});
				m_http.start();
			}
			return "http://" + sip + ":" + m_http.getAddress().getPort() + "/" + new File(getFileName()).getName();
		} catch (IOException err)
		{
			throw new RemoteException("Failed to start the client download", err);
		}
	}
}
