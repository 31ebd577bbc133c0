/*
 * Creates, checks and disposes of Connection objects for a commons-pool pool of Thrift clients.
 * The constructor resolves the service id, the generated Thrift Client class and its TProtocol
 * constructor from ClientMeta. When a ZKService is given, it also starts watching the service.
 * makeObject opens a socket to a randomly chosen zookeeper host of the matching version, falling
 * back to the configured default host, and wraps it in a ResetableProtocol and Connection.
 * validateObject and passivateObject reject connections whose socket is closed or whose zookeeper
 * host has left the cache.
 */
package com.taldabex.rpc.client.pool;

import com.taldabex.naming.ServerInfo;
import com.taldabex.naming.zookeeper.ZKService;
import com.taldabex.rpc.base.annotation.RpcService;
import com.taldabex.rpc.client.config.ClientMeta;
import com.taldabex.rpc.client.exception.RpcClientInitializationException;
import com.taldabex.rpc.client.exception.RpcClientTransportException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.log4j.Logger;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

public class ConnectionFactory extends
		BasePoolableObjectFactory<Connection> {
	private static final String INIT_ERROR_MSG = "initialize ConnectionPoolFactory failed! serviceId is '%s', cause: %s";
	private static final Logger logger = Logger.getLogger(ConnectionFactory.class);

	/**
	 * Number of zookeeper hosts makeObject tries for each new connection before it falls back to
	 * the default host.
	 */
	private int maxAddressSize = 2;
	private String serviceId;
	private String version;
	private Class<?> tIfaceClass;
	private Constructor<?> initConstructor;
	private String defaultIp;
	private Integer defaultPort;
	private ZKService zkService;
	private int socketTimeOut;
	private boolean useFramedTrans;
	

	public ConnectionFactory(ClientMeta meta) {
		this(meta, null);
	}

	public ConnectionFactory(ClientMeta meta, ZKService zkService) {
		this.serviceId = meta.getServiceId();
		this.defaultIp = meta.getRemoteIp();
		this.defaultPort = meta.getRemotePort();
		this.socketTimeOut = meta.getSocketTimeOut();
		this.version = meta.getVersion();
		this.useFramedTrans = meta.isUseFramedTrans();
		this.zkService = zkService;
		
		// A serviceId set in ClientMeta wins. Otherwise the RpcService annotation on the iface
		// class supplies it, which can still leave it null.
		if(this.serviceId == null) {
			this.serviceId = getServiceIdFromAnnotation(meta.getIfaceClass());
		}
		logger.info("resolved serviceId: " + this.serviceId);
		
		tIfaceClass = meta.getThriftIfaceClass();
		logger.info("resolved thrift interface class: " + tIfaceClass.getName());

		// check the target client class should be assigned to Client
		int size = tIfaceClass.getName().length();
		// The client class name replaces the last six characters, the $Iface suffix, with $Client;
		// for com.x.Foo$Iface this gives com.x.Foo$Client.
		String clientName = tIfaceClass.getName().substring(0,
				size - ("$Iface").length())
				+ "$Client";
		Class<?> tClientClass = null;
		try {
			tClientClass = Class.forName(clientName);
		} catch (Exception e) {
			throw new RpcClientInitializationException(String.format(
					INIT_ERROR_MSG, meta.getServiceId(), e.getMessage()));
		}

		// makeObject casts each new instance to TServiceClient, so a Client class of another type
		// is rejected here.
		if (!TServiceClient.class.isAssignableFrom(tClientClass)) {
			throw new RpcClientInitializationException(String.format(
					INIT_ERROR_MSG, meta.getServiceId(),
					tClientClass.getName() + " must be instance of '"
							+ TServiceClient.class.getName() + "' and '"
							+ tIfaceClass.getName() + "'"));
		}

		// initiate the TServiceClient <init> method with TProtocol
		// parameter
		try {
			initConstructor = tClientClass.getConstructor(TProtocol.class);
		} catch (Exception e) {
			throw new RpcClientInitializationException(String.format(
					INIT_ERROR_MSG, meta.getServiceId(), e.getMessage()));
		}

		// Zookeeper lookups and watches are keyed by serviceId, so it must be known before
		// watching.
		if(zkService != null) {
			if(serviceId == null) {
				throw new RpcClientInitializationException(
						"serviceId is null, can't use with zookeeper");
			}
			
			zkService.watch(serviceId);
		}

	}

	/**
	 * Returns the trimmed RpcService annotation value, or null when the interface carries no such
	 * annotation.
	 */
	private String getServiceIdFromAnnotation(Class<?> ifaceClass) {
		// obtain the defaultServiceId
		RpcService rpcServiceAnno = ifaceClass
				.getAnnotation(RpcService.class);
		if (rpcServiceAnno != null) {
			return rpcServiceAnno.value().trim();
		}
		return null;
		
	}

	/**
	 * Tries at most maxAddressSize random zookeeper hosts, then the default host; throws
	 * RpcClientTransportException if none opens.
	 */
	public Connection makeObject() throws Exception {
		TSocket tSocket = null;
		ServerInfo info = null;
		
		if(zkService != null) {
			List<ServerInfo> addressList = this.zkAddressing();
			// The first address whose socket opens is kept in info, so the connection can later be
			// checked against the zookeeper cache.
			for (ServerInfo address : addressList) {
				tSocket = this.createOpenedTSocket(address.getIp(), address.getPort());
				if (tSocket != null) {
					info = address;
					break;
				}
			}
		}

		// only when no zookeeper host could be connected and defaultIp,
		// defaultPort are available, we use the configuration
		if (tSocket == null && defaultIp != null && defaultPort != null) {
			tSocket = this.createOpenedTSocket(defaultIp, defaultPort);
		}

		if (tSocket != null) {
			ResetableProtocol protocol = new ResetableProtocol(tSocket, useFramedTrans);
			TServiceClient tClient = (TServiceClient) initConstructor
					.newInstance(protocol);
			Connection con = new Connection(tClient, protocol, tIfaceClass);
			// Connections to the default host get no ServerInfo, so isZkValid accepts them without
			// a lookup.
			if(info != null) {
				con.setZkServerInfo(info);
			}
			return con;
		}

		// throws exception
		String hostport = "";
		// info is only set when a zookeeper socket opened, and that path has already returned, so
		// the message here shows the default host.
		if(info != null) {
			hostport = info.getIp()+":"+info.getPort();
		} else {
			hostport = defaultIp+":"+defaultPort;
		}
		
		throw new RpcClientTransportException(
				"Create new connection failed! No any available service host! hostport:"
						+ hostport);
	}

	/**
	 * Opens a socket with the configured timeout. A TTransportException is logged and turned into
	 * null, so that makeObject can try the next host.
	 */
	private TSocket createOpenedTSocket(String host, int port) {
		TSocket tSocket = new TSocket(host, port, socketTimeOut);
		try {
			tSocket.open();
		} catch (TTransportException e) {
			logger.error("connect service host at " + host + ":" + port
					+ " failed. cause: " + e.getMessage() + " ");
			return null;
		}

		logger.info("connect service host at " + host + ":" + port
				+ " succeed.");
		return tSocket;
	}

	private List<ServerInfo> zkAddressing() {
		List<ServerInfo> addressList = zkService.lookupFromCache(serviceId);
		List<ServerInfo> temp = new ArrayList<ServerInfo>();
		for(ServerInfo serverInfo : addressList) {
			// With a version configured, servers of another version, compared ignoring case, are
			// skipped; with no version every cached server qualifies.
			if(version!=null&&!serverInfo.getVersion().equalsIgnoreCase(version))continue;
			temp.add(serverInfo);
		}
			
		logger.info("find out " + addressList.size()
				+ " servers from zk cache and " +temp.size()+" are matched for version "+this.version);

		List<ServerInfo> result = new ArrayList<ServerInfo>();

		// randomly selected the maxAddressSize addresses from the zklookup
		// result
		int length = temp.size();
		Random rand = new Random();
		// Picks up to maxAddressSize distinct servers, because each pick removes its entry from
		// temp and shrinks the range. For example, with 5 matches the first index is drawn from
		// 0..4 and the second from 0..3.
		for (int i = 0; i < this.maxAddressSize && length > 0; i++, length--) {
			int n = rand.nextInt(length);
			// in case the same n is returned more than one time
			result.add(temp.remove(n));
		}
		logger.info("zkAddressing result: " + result);
		return result;
	}

	public void destroyObject(Connection con) throws Exception {
		con.close();
	}

	/**
	 * Runs on borrow and during idle eviction. A connection fails if its socket is closed, its
	 * zookeeper host has left the cache, or sending one urgent byte throws.
	 */
	public boolean validateObject(Connection con) {
		TSocket socket = con.getProtocol().getSocket();

		if (!socket.isOpen()) {
			return false;
		}

		if (!isZkValid(con)) {
			return false;
		}

		try {
			socket.getSocket().sendUrgentData(0xFF);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs when a connection is returned. A framed transport is rebuilt over the same socket with
	 * fresh buffers. The IllegalStateException for a closed or delisted connection makes the pool
	 * destroy it instead of keeping it idle.
	 */
	public void passivateObject(Connection con) throws Exception {
		TSocket socket = con.getProtocol().getSocket();
		if (socket.isOpen() && isZkValid(con)) {
			con.getProtocol().reset();
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * Accepts every connection when zookeeper is not used or the connection went to the default
	 * host. Otherwise its ServerInfo must equal an entry in the current cache for serviceId.
	 */
	private boolean isZkValid(Connection con) {
		if (zkService == null) {
			return true;
		}

		ServerInfo serverInfo = con.getZkServerInfo();
		if (serverInfo == null) {
			return true;
		}

		List<ServerInfo> infos = zkService.lookupFromCache(serviceId);
		for(ServerInfo info : infos) {
			if(serverInfo.equals(info)) {
				return true;
			}
		}
		return false;
	}

	public void onClose() {

	}

	/**
	 * Binary protocol that keeps the raw TSocket so the pool can test and close it. reset swaps a
	 * new framed transport in through the inherited trans_ field and does nothing for unframed
	 * sockets.
	 */
	public static class ResetableProtocol extends TBinaryProtocol {

		private TSocket tSocket;
		private boolean isFramed;

		public ResetableProtocol(TSocket tSocket, boolean isFramed) {
			super(isFramed? new TFramedTransport(tSocket) : tSocket);
			this.tSocket = tSocket;
			this.isFramed = isFramed;
		}

		public void reset() {
			if(isFramed) {
				this.trans_ = new TFramedTransport(tSocket);
			}
		}

		public TSocket getSocket() {
			return this.tSocket;
		}

	}


}
