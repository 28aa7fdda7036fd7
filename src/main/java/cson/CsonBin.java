/*
 * Holds a JSON string plus attachments keyed by integer id, and packs them into one byte payload:
 * a 4-byte length, a JSON partition table, the JSON body (optionally zipped), then all attachments
 * back to back.
 */
package cson;

import com.telrito.common.util.ZipUtils;
import com.telrito.ms.tool.CmnUtil;

import cson.core.BinBlock;
import cson.core.PartitionTable;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class CsonBin implements Serializable {

	private static final long serialVersionUID = -4288189877621904735L;
	String json;
	Map<Integer, byte[]> extBytes = new HashMap<Integer, byte[]>();

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public Map<Integer, byte[]> getExtBytes() {
		return extBytes;
	}

	public void setExtBytes(Map<Integer, byte[]> extBytes) {
		this.extBytes = extBytes;
	}

	public byte[] toPayload(boolean zipJson) throws IOException {
		try {

			byte[] jsonByte = getJson().getBytes("UTF-8");
			if (zipJson) {
				jsonByte = ZipUtils.zip(jsonByte);
			}
			PartitionTable pTable = new PartitionTable();
			pTable.setBodyLength(jsonByte.length);
			ByteBuf bfAttach = Unpooled.buffer();
			if (extBytes != null) {
				pTable.lstBin = new LinkedList<BinBlock>();
				int pos = 0;
				// Blocks hold inclusive offsets within the attachment region, in map iteration
				// order; entries of 3 and 5 bytes give [0,2] and [3,7], and an empty array gives
				// end one below start.
				for (Map.Entry<Integer, byte[]> ent : extBytes.entrySet()) {
					bfAttach.writeBytes(ent.getValue());
					{
						BinBlock bk = new BinBlock();
						bk.id = ent.getKey();
						bk.start = pos;

						int nowlength = bfAttach.readableBytes();

						bk.end = nowlength - 1;
						pos = nowlength;
						pTable.lstBin.add(bk);
					}
				}
			}

			byte[] btParTable = CsonUtil.toJson(pTable).getJson().getBytes("UTF-8");
			ByteBuf bf = Unpooled.buffer();

			// Netty's writeInt is big-endian, so readers take the table length from the first four
			// bytes.
			bf.writeInt(btParTable.length);
			bf.writeBytes(btParTable);
			bf.writeBytes(jsonByte);
			bf.writeBytes(bfAttach);
			// Shrinks capacity to the written size so array() returns exactly the payload bytes.
			return bf.capacity(bf.readableBytes()).array();
		} catch (UnsupportedEncodingException exp) {
			CmnUtil.throwRuntimeException(exp);
		}
		return null;
	}

	@Override
	public String toString() {
		return "" + json;
	}
}
