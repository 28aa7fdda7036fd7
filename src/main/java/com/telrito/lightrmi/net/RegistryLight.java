/*
 * A Registry that can also unexport objects it hosts.
 */
package com.telrito.lightrmi.net;

import java.rmi.Remote;
import java.rmi.registry.Registry;

public interface RegistryLight extends Registry {
    boolean unexportObject(Remote Obj);
}
