/*
 * Contract for a WebSocket service cell that checks handshakes, handles text and binary frames,
 * and is told when a channel is removed; get() fetches the registered implementation from Cells.
 */
package cell.nio.ws;

import bap.cells.Cells;

import cell.ServiceCellIntf;

import com.telrito.common.nio.CNioHeader;
import com.telrito.common.nio.ws.cell.IChannelContextCell;
import com.telrito.common.nio.ws.cell.IHttpRequest;

import java.net.SocketAddress;

public interface IWsHandler extends ServiceCellIntf {
	public static IWsHandler get() {
		return (IWsHandler) Cells.get(IWsHandler.class);
	}

	void verifyWsHandshake(IChannelContextCell ctx, IHttpRequest request) throws Exception;

	void handleTextFrame(IChannelContextCell ctx, String text) throws Exception;

	void handleBinFrame(IChannelContextCell ctx, CNioHeader header, byte[] bin) throws Exception;

	/**
	 * The default does nothing, so an implementation overrides it only when it needs removal
	 * events; CWsHandler does not.
	 */
	public default void handleChannelRemoved(String channelLongKey, SocketAddress remoteAddress) {
	};
}
