package com.taldabex.naming;

import com.taldabex.naming.zookeeper.ZKService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one started ZKService per ZooKeeper hosts string, shared by all its callers.
 */
public class NameService {
	private static final Map<String, ZKService> zkServices = new ConcurrentHashMap<String, ZKService>();

	/**
	 * Null when no hosts are given.
	 */
	public static ZKService getZkService(String hosts) {
		// Blank or null hosts give null rather than a client, so callers must check.
		if (hosts == null || hosts.trim().isEmpty()) {
			return null;
		}
		// Keyed by the trimmed string, so " a:2181 " and "a:2181" share one started client.
		return zkServices.computeIfAbsent(hosts.trim(), ZKService::new);
	}
}
