/*
 * A serializable data holder, a CsonPojo, that carries a nullable callback channel number, a body
 * length and a list of BinBlock entries through public fields and matching accessors. Its main
 * method prints the Dart code that FlutterPojoCoder generates for BinBlock and this class.
 */
package cson.core;

import com.telrito.ms.tool.CmnUtil;

import flutter.coder.FlutterPojoCoder;

import java.util.List;

public class PartitionTable extends CsonPojo {
	private static final long serialVersionUID = 7025754016612356714L;

	public Integer callbackBridgeChannel;
	public int bodyLength;
	public List<BinBlock> lstBin;


	public int getBodyLength() {
		return bodyLength;
	}
	public void setBodyLength(int bodyLength) {
		this.bodyLength = bodyLength;
	}
	public List<BinBlock> getLstBin() {
		return lstBin;
	}
	public void setLstBin(List<BinBlock> lstBin) {
		this.lstBin = lstBin;
	}
	public Integer getCallbackBridgeChannel() {
		return callbackBridgeChannel;
	}
	public void setCallbackBridgeChannel(Integer callbackBridgeChannel) {
		this.callbackBridgeChannel = callbackBridgeChannel;
	}
	public static void main(String[] args) throws Exception {
		CmnUtil.out(FlutterPojoCoder.printCode(BinBlock.class,PartitionTable.class));

	}

}
