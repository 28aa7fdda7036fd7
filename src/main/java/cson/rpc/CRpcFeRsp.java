/*
 * A response subclass of CRpcFlutterRsp that adds nothing beyond its serialization version.
 */
package cson.rpc;

import flutter.rpc.CRpcFlutterRsp;

public class CRpcFeRsp extends CRpcFlutterRsp  {
	private static final long serialVersionUID = 689337730039968189L;


}
