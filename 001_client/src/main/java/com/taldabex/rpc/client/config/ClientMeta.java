package com.taldabex.rpc.client.config;

import com.taldabex.rpc.client.exception.RpcClientInitializationException;

public class ClientMeta {
	/**
	 * Milliseconds: 30000 is 30 seconds, the wait for a connection.
	 */
	public static final int DEFAULT_WAIT_TIME = 30000;
	/**
	 * Milliseconds: 120000 is 2 minutes for the socket timeout.
	 */
	public static final int DEFAULT_SOCKET_TIME = 120000;
	public static final int DEFAULT_MAX_POOL_SIZE = 50;
	public static final int DEFAULT_MAX_IDLE = 30;
	public static final int DEFAULT_MIN_IDLE = 5;
	/**
	 * Seconds: 1800 is 30 minutes of idle time.
	 */
	public static final int DEFAULT_IDLE_TIME_SECOND = 1800;
	public static final String DEFAULT_VERSION = "1.0";
	public static final boolean DEFAULT_USE_FRAMED_TRANS = true;
	public static final boolean DEFAULT_USE_CONNECTION_POOL = true;
	/**
	 * Zero retries and zero delay between them by default.
	 */
	public static final int DEFAULT_RETRY_COUNT = 0;
	public static final int DEFAULT_RETRY_PERIOD_MSECONDS = 0;
	
	private Class<?> ifaceClass;
	
	private Class<?> thriftIfaceClass;
	
	private String serviceId;
	
	private String zkHosts;
	
	private String remoteIp;
	
	/**
	 * Integer, not int, so an absent port stays null instead of 0.
	 */
	private Integer remotePort;
	
	// default is 1.0
	private String version = DEFAULT_VERSION;

	// client等待连接时间，默认30秒
	private int waitTimeOut = DEFAULT_WAIT_TIME;
	
	// socket超时时间，默认2分钟
	private int socketTimeOut = DEFAULT_SOCKET_TIME;
	
	// 默认50
	private int maxPoolSize = DEFAULT_MAX_POOL_SIZE;
	
	// 默认30
	private int maxIdle = DEFAULT_MAX_IDLE;

	/**
	 * Defaults to 5 idle connections kept.
	 */
	private int minIdle = DEFAULT_MIN_IDLE;
	
	// 默认1800秒
	private int idleTimeSeconds = DEFAULT_IDLE_TIME_SECOND;
	
	private boolean useFramedTrans = DEFAULT_USE_FRAMED_TRANS;

	private boolean useConnectionPool = DEFAULT_USE_CONNECTION_POOL;
	
	private int retryCount = DEFAULT_RETRY_COUNT;
	private int retryPeriodMSeconds = DEFAULT_RETRY_PERIOD_MSECONDS;
	
	
	public ClientMeta() {}

	/**
	 * @return the ifaceClass
	 */
	public Class<?> getIfaceClass() {
		return ifaceClass;
	}

	/**
	 * @param ifaceClass the ifaceClass to set
	 */
	public void setIfaceClass(Class<?> ifaceClass) {
		this.ifaceClass = ifaceClass;
		// thriftIfaceClass is derived here and has no setter, so the two fields stay in step; a
		// class with no resolvable $Iface fails at set time with RpcClientInitializationException.
		this.thriftIfaceClass = findThriftIfaceClass(ifaceClass);
	}

	public Class<?> getThriftIfaceClass() {
		return thriftIfaceClass;
	}

	/**
	 * Resolves the Thrift $Iface interface for a class: the class itself if it is an interface
	 * named "...$Iface", else the first directly implemented interface with that suffix, else a
	 * nested "$Iface" type loaded by name.
	 */
	private Class<?> findThriftIfaceClass(Class<?> ifaceClass) {
		if(ifaceClass.isInterface()){
			if(ifaceClass.getName().endsWith("$Iface")){
				return ifaceClass;
			}
		}
		
		// Only direct interfaces are checked here; a $Iface inherited through a superclass or a
		// super-interface is not found by this loop.
		Class<?> [] superIfaces  = ifaceClass.getInterfaces();
		for(Class<?> iface : superIfaces){
			if(iface.getName().endsWith("$Iface")){
				return iface;
			}
		}
		
		// For a Thrift service class Foo the nested interface is Foo$Iface, which is its binary
		// name for Class.forName.
		String ifaceName = ifaceClass.getName() + "$Iface";
		
		try {
			ifaceClass = Class.forName(ifaceName);
		} catch (ClassNotFoundException e) {
			throw new RpcClientInitializationException("class not found: " + ifaceName );
		}
		
		// A nested class named $Iface that is not an interface is rejected, so thriftIfaceClass is
		// always an interface when this returns.
		if(!ifaceClass.isInterface()){
			throw new RpcClientInitializationException(ifaceName+ " is not a interface!");
		}
		
		return ifaceClass;
	}

	/**
	 * @return the zkHosts
	 */
	public String getZkHosts() {
		return zkHosts;
	}

	/**
	 * @param zkHosts the zkHosts to set
	 */
	public void setZkHosts(String zkHosts) {
		this.zkHosts = zkHosts;
	}

	/**
	 * @return the serviceId
	 */
	public String getServiceId() {
		return serviceId;
	}

	/**
	 * @param serviceId the serviceId to set
	 */
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * @return the remoteIp
	 */
	public String getRemoteIp() {
		return remoteIp;
	}

	/**
	 * @param remoteIp the remoteIp to set
	 */
	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}

	/**
	 * @return the remotePort
	 */
	public Integer getRemotePort() {
		return remotePort;
	}

	/**
	 * @param remotePort the remotePort to set
	 */
	public void setRemotePort(Integer remotePort) {
		this.remotePort = remotePort;
	}

	/**
	 * @return the idleTimeSeconds
	 */
	public int getIdleTimeSeconds() {
		return idleTimeSeconds;
	}

	/**
	 * @param idleTimeSeconds the idleTimeSeconds to set
	 */
	public void setIdleTimeSeconds(int idleTimeSeconds) {
		this.idleTimeSeconds = idleTimeSeconds;
	}

	/**
	 * @return the maxPoolSize
	 */
	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	/**
	 * @param maxPoolSize the maxPoolSize to set
	 */
	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	/**
	 * @return the maxIdle
	 */
	public int getMaxIdle() {
		return maxIdle;
	}

	/**
	 * @param maxIdle the maxIdle to set
	 */
	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	/**
	 * @return the minIdle
	 */
	public int getMinIdle() {
		return minIdle;
	}

	/**
	 * @param minIdle the minIdle to set
	 */
	public void setMinIdle(int minIdle) {
		this.minIdle = minIdle;
	}

	/**
	 * @return the waitTimeOut
	 */
	public int getWaitTimeOut() {
		return waitTimeOut;
	}

	/**
	 * @param waitTimeOut the waitTimeOut to set
	 */
	public void setWaitTimeOut(int waitTimeOut) {
		this.waitTimeOut = waitTimeOut;
	}

	/**
	 * @return the socketTimeOut
	 */
	public int getSocketTimeOut() {
		return socketTimeOut;
	}

	/**
	 * @param socketTimeOut the socketTimeOut to set
	 */
	public void setSocketTimeOut(int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}

	
	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the useFramedTrans
	 */
	public boolean isUseFramedTrans() {
		return useFramedTrans;
	}

	/**
	 * @param useFramedTrans the useFramedTrans to set
	 */
	public void setUseFramedTrans(boolean useFramedTrans) {
		this.useFramedTrans = useFramedTrans;
	}


	/**
	 * @return the useConnectionPool
	 */
	public boolean isUseConnectionPool() {
		return useConnectionPool;
	}

	/**
	 * @param useConnectionPool the useConnectionPool to set
	 */
	public void setUseConnectionPool(boolean useConnectionPool) {
		this.useConnectionPool = useConnectionPool;
	}

	/**
	 * @return the retryCount
	 */
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * @param retryCount the retryCount to set
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * @return the retryPeriodMSeconds
	 */
	public int getRetryPeriodMSeconds() {
		return retryPeriodMSeconds;
	}

	/**
	 * @param retryPeriodMSeconds the retryPeriodMSeconds to set
	 */
	public void setRetryPeriodMSeconds(int retryPeriodMSeconds) {
		this.retryPeriodMSeconds = retryPeriodMSeconds;
	}

	@Override
	public String toString() {
		return "ClientMeta [ifaceClass=" + ifaceClass + ", thriftIfaceClass="
				+ thriftIfaceClass + ", serviceId=" + serviceId + ", zkHosts="
				+ zkHosts + ", remoteIp=" + remoteIp + ", remotePort="
				+ remotePort + ", version=" + version + ", waitTimeOut="
				+ waitTimeOut + ", socketTimeOut=" + socketTimeOut
				+ ", maxPoolSize=" + maxPoolSize + ", maxIdle=" + maxIdle
				+ ", minIdle=" + minIdle + ", idleTimeSeconds="
				+ idleTimeSeconds + ", useFramedTrans=" + useFramedTrans
				+ ", useConnectionPool=" + useConnectionPool + ", retryCount="
				+ retryCount + ", retryPeriodMSeconds=" + retryPeriodMSeconds
				+ "]";
	}
	
}
