/*
 * Type for objects that own codecs and receive their callbacks.
 */
package com.telrito.common.nio;

public interface CNioOwnerIntf extends CNioCallBack{

}
