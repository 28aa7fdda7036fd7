/*
 * Frames CRPC messages on a Netty byte stream with a fixed 13-byte header: two magic bytes, two
 * version bytes, one message-type byte and an eight-byte request id. writeHeader picks the type
 * from the message class, and parseHeader reads the same layout back. convertToObject passes
 * binary types through as raw bytes and sends every other type to the serializer. The serializer
 * is one static field shared by all instances, so setDefaultSerializer changes it for every codec
 * at once, and the exception factories carry the request id and type so a failure can be tied to
 * its call.
 */
package com.telrito.nio.crpc;

import com.telrito.common.nio.CNioCodec;
import com.telrito.common.nio.CNioHeader;
import com.telrito.common.nio.CNioOwnerIntf;
import com.telrito.common.nio.CNioSerializer;
import com.telrito.common.util.ToolBasic;
import com.telrito.nio.crpc.exception.CRpcDecodeException;
import com.telrito.nio.crpc.exception.CRpcEncodeException;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

public class CRpcCodec extends CNioCodec {
  protected static CNioSerializer _defaultSerializer = new CNioSerializer();

  public static final byte MAGIC_MASK_0 = 'L';
  public static final byte MAGIC_MASK_1 = 'V';

  public static final byte VERSION_Big = 1;
  public static final byte VERSION_Small = 0;

  public static final byte TYPE_RPC_REQ = 1;
  public static final byte TYPE_RPC_RSP = 2;
  public static final byte TYPE_RPC_CALLBACK_REQ = 3;
  public static final byte TYPE_RPC_CALLBACK_RSP = 4;

  /**
   * Binary types start at 100; convertToObject treats any type of 100 or more as a raw byte
   * payload.
   */
  public static final byte TYPE_BIN_RPC = 100;
  public static final byte TYPE_BIN_RPC_RSP = 101;
  public static final byte TYPE_BIN_RPC_CALLBACK_REQ = 102;
  public static final byte TYPE_BIN_RPC_CALLBACK_RSP = 103;

  /**
   * 2 magic + 2 version + 1 type + 8 request-id bytes = 13.
   */
  public static final int CRPC_HEADER_LENGTH = 13;

  @Override
  public int getHeaderLength() {
    return CRPC_HEADER_LENGTH;
  }

  public CRpcCodec(){
  }
  
  public CRpcCodec(CNioOwnerIntf owner){
    super(owner);
  }
  
  public static CNioSerializer getDefaultSerializer() {
    return _defaultSerializer;
  }

  public static void setDefaultSerializer(CNioSerializer defaultSerializer) {
    _defaultSerializer = defaultSerializer;
  }
  
  @Override
  public CNioSerializer getSerializer() {
    return getDefaultSerializer();
  }

  /**
   * Header fields are kept in wire order; the body length comes from the CNioHeader base, which
   * toString reads through getLength().
   */
  public static class CRpcHeader extends CNioHeader {
    private static final long serialVersionUID = 8918820083597908224L;

    byte magicMask0;
    byte magicMask1;
    byte verBig;
    byte verSmall;

    public static final byte MASK_ZIP = (byte) 1;

    byte type;
    long reqID;

    public CRpcHeader(byte magicMask0, byte magicMask1, byte verBig, byte verSmall, byte type, long reqID) {
      this.magicMask0 = magicMask0;
      this.magicMask1 = magicMask1;
      this.verBig = verBig;
      this.verSmall = verSmall;
      this.type = type;
      this.reqID = reqID;
    }

    public byte getMagicMask0() {
      return magicMask0;
    }

    public byte getMagicMask1() {
      return magicMask1;
    }

    public byte getVerBig() {
      return verBig;
    }

    public byte getVerSmall() {
      return verSmall;
    }

    public long getReqID() {
      return reqID;
    }

    public void setReqID(long reqID) {
      this.reqID = reqID;
    }

    public byte getType() {
      return type;
    }

    public void setType(byte type) {
      this.type = type;
    }

    @Override
    public String toString() {
      return "RPC(REQ=" + getReqID() + ", MsgType=" + getType() + ", Length=" + getLength() + ")";
    }
  }

  @Override
  public CNioHeader parseHeader(ByteBuf in) {
    // Returning null when fewer than 13 bytes are readable leaves the buffer's reader index
    // untouched.
    if (in.readableBytes() < getHeaderLength())
      return null;

    // Marks the header start so that resetReaderIndex can rewind to it.
    in.markReaderIndex();
    byte magicMask0 = in.readByte();
    byte magicMask1 = in.readByte();
    byte verBig = in.readByte();
    byte verSmall = in.readByte();
    byte typeFlag = in.readByte();
    long reqID = in.readLong();

    return new CRpcHeader(magicMask0, magicMask1, verBig, verSmall, typeFlag, reqID);
  }

  @Override
  public CRpcHeader writeHeader(ByteBuf out, byte[] body, Object msg) {
    out.writeByte(MAGIC_MASK_0);
    out.writeByte(MAGIC_MASK_1);
    out.writeByte(VERSION_Big);
    out.writeByte(VERSION_Small);

    // Messages that are not CRpcMsgIntf, such as raw byte arrays, carry request id -1.
    long reqID = msg instanceof CRpcMsgIntf ? ((CRpcMsgIntf) msg).getReqID() : -1;

    // The first matching class wins; a CRpcRequest, any other object or null keeps TYPE_RPC_REQ,
    // and TYPE_BIN_RPC is the only binary type chosen here.
    byte flag = TYPE_RPC_REQ;
    if (msg != null) {
      if (msg instanceof CRpcCallbackReq) {
        flag = TYPE_RPC_CALLBACK_REQ;
      } else if (msg instanceof CRpcCallbackResponse) {
        flag = TYPE_RPC_CALLBACK_RSP;
      } else if (msg instanceof CRpcResponse) {
        flag = TYPE_RPC_RSP;
      } else if (msg instanceof byte[]) {
        flag = TYPE_BIN_RPC;
      }
    }
    out.writeByte(flag);
    out.writeLong(reqID);
    return new CRpcHeader(MAGIC_MASK_0, MAGIC_MASK_1, VERSION_Big, VERSION_Small, flag, reqID);
  }

  @Override
  public Object convertToObject(CNioHeader header, byte[] body) throws Exception {
    // The type test applies only to CRpcHeader instances; a header of type 101, for example,
    // returns the body array as is.
    if (ToolBasic.isValidObject(header, CRpcHeader.class) && ((CRpcHeader) header).getType() >= TYPE_BIN_RPC)
      return body;
    return getSerializer().convertToObject(header, body);
  }

  @Override
  public Exception createEncodeException(ChannelHandlerContext ctx, Object msg, Throwable err) {
    // Only CRpcRequest messages supply a request id, and the type is always reported as
    // TYPE_RPC_REQ.
    long reqID = -1;
    if (msg != null && msg instanceof CRpcRequest)
      reqID = ((CRpcRequest) msg).getReqID();
    return new CRpcEncodeException(reqID, TYPE_RPC_REQ, err);
  }

  @Override
  public Exception createDecodeException(ChannelHandlerContext ctx, CNioHeader header, Throwable err) {
    long reqID = -1;
    byte type = TYPE_RPC_REQ;
    if (header != null && header instanceof CRpcHeader) {
      reqID = ((CRpcHeader) header).getReqID();
      type = ((CRpcHeader) header).getType();
    }

    String channelMsg = "";
    // Building the channel text can throw, for instance with a null context or channel, so any
    // Throwable becomes fallback text rather than hiding the decode error.
    try {
      channelMsg = "From [" + ctx.channel().remoteAddress() + "] to [" + ctx.channel().localAddress() + "], My Service Port=" + CRpcServer.getNioPort();
    } catch (Throwable e) {
      channelMsg = "Unknown Channel : " + e.getMessage();
    }
    return new CRpcDecodeException(channelMsg, reqID, type, err);
  }

}
