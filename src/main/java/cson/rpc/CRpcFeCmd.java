/*
 * A command subclass of CRpcFlutterCmd that adds nothing beyond its serialization version.
 */
package cson.rpc;

import flutter.rpc.CRpcFlutterCmd;

public class CRpcFeCmd extends CRpcFlutterCmd{
	private static final long serialVersionUID = -6870463457315925394L;

}
