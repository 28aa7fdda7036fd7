/*
 * A level-0 WebSocket handler cell that accepts every handshake without checks and answers each
 * frame with a text frame tagged with the host name, the RPC port and the current time.
 */
package cell.nio.ws;

import bap.cells.CellLevel;
import bap.cells.SimpleServiceCell;

import com.telrito.common.nio.CNioHeader;
import com.telrito.common.nio.ws.cell.IChannelContextCell;
import com.telrito.common.nio.ws.cell.IHttpRequest;
import com.telrito.common.util.ToolUtilities;
import com.telrito.nio.crpc.CRpcServer;

@CellLevel(0)
public class CWsHandler extends SimpleServiceCell implements IWsHandler {
	public CWsHandler() {
	}

	@Override
	public void verifyWsHandshake(IChannelContextCell ctx, IHttpRequest request) throws Exception {
	}

	@Override
	public void handleTextFrame(IChannelContextCell ctx, String text) throws Exception {
		// Echoes the whole text back to the sender.
		ctx.writeAndFlushTextFrame("Recieved : " + text + " [Returned From:" + ToolUtilities.getCurrentHostName() + ":" + CRpcServer.getNioPort() + "] - " + ToolUtilities.getCurrentTime(true));
	}

	@Override
	public void handleBinFrame(IChannelContextCell ctx, CNioHeader header, byte[] bin) throws Exception {
		// Reports only the payload length; for example, a 16-byte frame gets "Recieved : 16 ..."
		// back.
		ctx.writeAndFlushTextFrame("Recieved : " + bin.length + " [Returned From:" + ToolUtilities.getCurrentHostName() + ":" + CRpcServer.getNioPort() + "] - " + ToolUtilities.getCurrentTime(true));
	}

}
