/*
 * Publishes servers to ZooKeeper and lets clients find them through one Curator client, which the
 * constructor starts and every call shares. register replaces any node already at the server's
 * path, then tells each added RegisterListener. cancel removes that node. watch builds one
 * CuratorCache per service id and blocks until the cache has first loaded or a timeout passes.
 * lookupFromCache rebuilds ServerInfo objects from that cache. A service must be watched before
 * lookupFromCache can see any of its servers; until then it gets an empty list.
 */
package com.taldabex.naming.zookeeper;

import com.taldabex.naming.ServerInfo;
import com.taldabex.naming.listener.RegisterListener;
import com.taldabex.naming.zookeeper.exception.ZookeeperException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.CuratorCache;
import org.apache.curator.framework.recipes.cache.CuratorCacheListener;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.curator.utils.ZKPaths;
import org.apache.zookeeper.CreateMode;

/**
 * Registration and discovery on ZooKeeper: each server is an ephemeral node
 * /rpc/{serviceId}/{ip}:{port} whose data is its version.
 */
public class ZKService {
	private static final String ROOT = "/rpc";
	/**
	 * Upper bound on how long watch blocks; after it, watch returns and the cache may still be
	 * filling.
	 */
	private static final int LOAD_WAIT_SECONDS = 15;

	private final CuratorFramework client;
	/**
	 * One cache per watched service id; computeIfAbsent in watch keeps a repeated watch of the
	 * same id from starting a second cache.
	 */
	private final Map<String, CuratorCache> caches = new ConcurrentHashMap<String, CuratorCache>();
	/**
	 * Copy-on-write, so register iterates a stable snapshot even if a listener is added from
	 * another thread meanwhile.
	 */
	private final List<RegisterListener> listeners = new CopyOnWriteArrayList<RegisterListener>();

	public ZKService(String hosts) {
		// Failed ZooKeeper operations are retried up to 3 times, with sleeps growing exponentially
		// from a 1000 ms base.
		client = CuratorFrameworkFactory.newClient(hosts, new ExponentialBackoffRetry(1000, 3));
		client.start();
	}

	public void addRegisterListener(RegisterListener listener) {
		listeners.add(listener);
	}

	public void register(ServerInfo serverInfo) throws ZookeeperException {
		String path = nodePath(serverInfo);
		try {
			// a node left by an earlier session of the same server
			client.delete().quietly().forPath(path);
			// The parent containers for the root and the service id are created on first use.
			// EPHEMERAL ties the node to this client's session, so it disappears when the session
			// ends. A null version fails here with a NullPointerException, rethrown as
			// ZookeeperException.
			client.create().creatingParentContainersIfNeeded().withMode(CreateMode.EPHEMERAL)
					.forPath(path, serverInfo.getVersion().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new ZookeeperException("register " + serverInfo + " failed!", e);
		}
		// Listeners run only after the node was created; a failed registration throws before any
		// listener is told.
		for (RegisterListener listener : listeners) {
			listener.doAction(serverInfo);
		}
	}

	public void cancel(ServerInfo serverInfo) throws ZookeeperException {
		try {
			// quietly lets deleting an absent node succeed, so cancelling twice or cancelling an
			// unregistered server does not throw.
			client.delete().quietly().forPath(nodePath(serverInfo));
		} catch (Exception e) {
			throw new ZookeeperException("cancel " + serverInfo + " failed!", e);
		}
	}

	private static String nodePath(ServerInfo serverInfo) {
		return ZKPaths.makePath(ROOT, serverInfo.getServerName(), serverInfo.getIp() + ":" + serverInfo.getPort());
	}

	/**
	 * Loads the servers of the service before it returns, then keeps them current.
	 */
	public void watch(String serviceId) {
		// The cache is built and loaded inside computeIfAbsent, so concurrent watches of the same
		// id end up with one cache.
		caches.computeIfAbsent(serviceId, id -> {
			CountDownLatch loaded = new CountDownLatch(1);
			CuratorCache cache = CuratorCache.build(client, ZKPaths.makePath(ROOT, id));
			// The initialized event fires once the cache has read the existing nodes, releasing
			// the latch.
			cache.listenable().addListener(CuratorCacheListener.builder().forInitialized(loaded::countDown).build());
			cache.start();
			try {
				loaded.await(LOAD_WAIT_SECONDS, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the started cache is still stored and returned.
				Thread.currentThread().interrupt();
			}
			return cache;
		});
	}

	/**
	 * The watched servers of the service; empty, never null.
	 */
	public List<ServerInfo> lookupFromCache(String serviceId) {
		List<ServerInfo> servers = new ArrayList<ServerInfo>();
		CuratorCache cache = caches.get(serviceId);
		if (cache == null) {
			return servers;
		}
		String servicePath = ZKPaths.makePath(ROOT, serviceId);
		// The cache also holds the service node itself; the parent check skips it and any node
		// deeper than a direct child.
		for (ChildData data : cache.stream().collect(Collectors.toList())) {
			ZKPaths.PathAndNode pathAndNode = ZKPaths.getPathAndNode(data.getPath());
			if (!servicePath.equals(pathAndNode.getPath())) {
				continue;
			}
			String node = pathAndNode.getNode();
			// lastIndexOf keeps colons inside the ip, so node "::1:9090" splits into ip "::1" and
			// port 9090.
			int colon = node.lastIndexOf(':');
			ServerInfo serverInfo = new ServerInfo();
			serverInfo.setServerName(serviceId);
			serverInfo.setIp(node.substring(0, colon));
			serverInfo.setPort(Integer.parseInt(node.substring(colon + 1)));
			serverInfo.setVersion(new String(data.getData(), StandardCharsets.UTF_8));
			servers.add(serverInfo);
		}
		return servers;
	}
}
