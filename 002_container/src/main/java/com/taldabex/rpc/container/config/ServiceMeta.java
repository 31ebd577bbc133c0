/*
 * Holds one server's settings: port, id, version, worker thread count, timeout, ZooKeeper hosts,
 * provider class name and loaded class, work path, and init params. ConfigParser fills it,
 * ServerBootstrap adds the work path and the provider class, and RpcServer reads it to build the
 * Thrift server and the ProviderConfig.
 */
package com.taldabex.rpc.container.config;

import com.taldabex.rpc.service.ServiceProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务容器中有关服务的配置结构
 * 
 *
 */
public class ServiceMeta {

	/**
	 * These defaults serve both as field initializers and as ConfigParser's fallbacks. timeOut
	 * reaches TNonblockingServerSocket as its client timeout in milliseconds.
	 */
	public static final int DEFAULT_WORK_THREAD_SIZE = 10;
	public static final int DEFAULT_TIME_OUT = 10000;
	public static final String DEFAULT_VERSION = "1.0";
	private static final char SEP_TOKEN = '|';

	private String id;
	private int port;
	private String workPath;
	private String version = DEFAULT_VERSION;
	private int workThreadsSize = DEFAULT_WORK_THREAD_SIZE;
	private int timeOut = DEFAULT_TIME_OUT;
	/**
	 * A null value makes RpcServer skip ZooKeeper registration and cancellation.
	 */
	private String zkHosts = null;

	private String providerClassName;
	/**
	 * Set by ServerBootstrap.createServer after it loads providerClassName. RpcServer's
	 * constructor throws if it is still null.
	 */
	private Class<? extends ServiceProvider> providerClass;
	/**
	 * This mutable map is exposed directly. ConfigParser writes into it, and RpcServer hands it to
	 * ProviderConfig.
	 */
	private Map<String, String> initParams = new HashMap<String, String>();

	public ServiceMeta(int port) {
		super();
		this.port = port;
	}

	public String getWorkPath() {
		return workPath;
	}

	public void setWorkPath(String appPath) {
		this.workPath = appPath;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getWorkThreadsSize() {
		return workThreadsSize;
	}

	public void setWorkThreadsSize(int workThreadsSize) {
		this.workThreadsSize = workThreadsSize;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public String getProviderClassName() {
		return providerClassName;
	}

	public void setProviderClassName(String providerClassName) {
		this.providerClassName = providerClassName;
	}

	public Class<? extends ServiceProvider> getProviderClass() {
		return providerClass;
	}

	public void setProviderClass(Class<? extends ServiceProvider> providerClass) {
		this.providerClass = providerClass;
	}

	public String getZkHosts() {
		return zkHosts;
	}

	public void setZkHosts(String zkHosts) {
		this.zkHosts = zkHosts;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Map<String, String> getInitParams() {
		return initParams;
	}

	@Override
	public String toString() {
		// Example output: "Service config info:
		// port=9090|provider=a.B|timeOut=10000|workThreadsSize=10|version=1.0|zkHosts=null". id
		// and workPath are not printed.
		StringBuilder builder = new StringBuilder("Service config info: ");
		builder.append("port=").append(port).append(SEP_TOKEN);
		builder.append("provider=").append(providerClassName)
				.append(SEP_TOKEN);
		builder.append("timeOut=").append(timeOut).append(SEP_TOKEN);
		builder.append("workThreadsSize=").append(workThreadsSize)
				.append(SEP_TOKEN);
		builder.append("version=").append(version).append(SEP_TOKEN);
		builder.append("zkHosts=").append(zkHosts);
		return builder.toString();
	}

}
