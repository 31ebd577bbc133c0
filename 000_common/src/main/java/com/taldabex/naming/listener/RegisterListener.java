package com.taldabex.naming.listener;

import com.taldabex.naming.ServerInfo;

/**
 * Told of each server that has been registered.
 */
public interface RegisterListener {
	/**
	 * Called on the registering thread, only after the node was created.
	 */
	void doAction(ServerInfo serverInfo);
}
