package com.taldabex.rpc.client.config.spring;

import com.taldabex.rpc.client.config.ClientMeta;
import com.taldabex.rpc.client.core.ClientProxyHolder;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Spring factory bean exposing one RPC client proxy for the class named in "target"; the proxy
 * comes from a ClientProxyHolder built once the properties are set.
 */
public class RpcClientRegisterBean implements FactoryBean<Object>,
		InitializingBean, DisposableBean {

	private static final Logger logger = Logger.getLogger(RpcClientRegisterBean.class);
	
	private String target;
	private String serviceId;
	private String remoteIp;
	private Integer remotePort;
	private String version;
	/**
	 * Tuning fields are wrapper types so that null means "not configured" and the ClientMeta
	 * default is kept.
	 */
	private Integer waitTimeOut ;
	private Integer socketTimeOut ;
	private Integer maxPoolSize ;
	private Integer maxIdle ;
	private Integer minIdle ;
	private Integer idleTimeSeconds ;
	
	private String zkHosts;

	
	private Boolean useFramedTrans;
	private Boolean useConnectionPool ;
	private Integer retryCount ;
	private Integer retryPeriodMSeconds ;
	
	private ClientProxyHolder clientProxyHolder;
	
	public RpcClientRegisterBean() {}

	/**
	 * Builds the ClientMeta from the injected properties and creates the holder; getObject fails
	 * with NullPointerException if called before this runs.
	 */
	public void afterPropertiesSet() throws Exception {
		if (target == null) {
			// The message names 'ifaceClass', but the property that must be set is "target".
			throw new IllegalArgumentException(
					"property 'ifaceClass' can not be empty!");
		}
		Class<?> targetClass = null;
		try {
			targetClass = Class.forName(target);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Can't find class:" + target);
		}
		
		logger.info("init RpcClientRegisterBean. target is " + target);
		
		ClientMeta clientMeta = new ClientMeta();
		// Must come first among the setters: it resolves the $Iface interface and throws if none
		// exists, before any holder is made.
		clientMeta.setIfaceClass(targetClass);
		// zkHosts, serviceId, remoteIp and remotePort are copied even when null, unlike the tuning
		// fields below.
		clientMeta.setZkHosts(zkHosts);
		clientMeta.setServiceId(serviceId);
		clientMeta.setRemoteIp(remoteIp);
		clientMeta.setRemotePort(remotePort);
		
		// Applied only when set, so an unset property leaves the ClientMeta default in place.
		if(useFramedTrans != null){
			clientMeta.setUseFramedTrans(useFramedTrans);
		}
		
		if(useConnectionPool != null){
			clientMeta.setUseConnectionPool(useConnectionPool);
		}

		if (version != null) {
			clientMeta.setVersion(version);
		}

		if (waitTimeOut != null) {
			clientMeta.setWaitTimeOut(waitTimeOut);
		}

		if (socketTimeOut != null) {
			clientMeta.setSocketTimeOut(socketTimeOut);
		}

		if (maxPoolSize != null) {
			clientMeta.setMaxPoolSize(maxPoolSize);
		}

		if (maxIdle != null) {
			clientMeta.setMaxIdle(maxIdle);
		}

		if (minIdle != null) {
			clientMeta.setMinIdle(minIdle);
		}
		
		if (idleTimeSeconds != null) {
			clientMeta.setIdleTimeSeconds(idleTimeSeconds);
		}

		if (retryCount != null) {
			clientMeta.setRetryCount(retryCount);
		}

		if (retryPeriodMSeconds != null) {
			clientMeta.setRetryPeriodMSeconds(retryPeriodMSeconds);
		}
		
		// The holder owns the connections for this bean and is released in destroy.
		this.clientProxyHolder = new ClientProxyHolder(clientMeta);
		
	}

	public Object getObject() throws Exception {
		return this.clientProxyHolder.getProxy();
	}

	/**
	 * Returns null before afterPropertiesSet, which Spring reads as a type not yet known.
	 */
	public Class<?> getObjectType() {
		if(clientProxyHolder == null){
			return null;
		}
		return this.clientProxyHolder.getProxyInterface();
	}

	/**
	 * One proxy per bean definition; getObject returns what the single holder gives.
	 */
	public boolean isSingleton() {
		return true;
	}

	/**
	 * Guards against destroy on a bean whose initialisation failed before the holder was created.
	 */
	public void destroy() throws Exception {
		
		if(clientProxyHolder != null){
			this.clientProxyHolder.destroy();
		}
		
	}

	/**
	 * @return the target
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * @param target the target to set
	 */
	public void setTarget(String target) {
		this.target = target;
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
	 * @return the clientProxyHolder
	 */
	public ClientProxyHolder getClientProxyHolder() {
		return clientProxyHolder;
	}

	/**
	 * @param clientProxyHolder the clientProxyHolder to set
	 */
	public void setClientProxyHolder(ClientProxyHolder clientProxyHolder) {
		this.clientProxyHolder = clientProxyHolder;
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
	 * @return the waitTimeOut
	 */
	public Integer getWaitTimeOut() {
		return waitTimeOut;
	}

	/**
	 * @param waitTimeOut the waitTimeOut to set
	 */
	public void setWaitTimeOut(Integer waitTimeOut) {
		this.waitTimeOut = waitTimeOut;
	}

	/**
	 * @return the socketTimeOut
	 */
	public Integer getSocketTimeOut() {
		return socketTimeOut;
	}

	/**
	 * @param socketTimeOut the socketTimeOut to set
	 */
	public void setSocketTimeOut(Integer socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}

	/**
	 * @return the maxPoolSize
	 */
	public Integer getMaxPoolSize() {
		return maxPoolSize;
	}

	/**
	 * @param maxPoolSize the maxPoolSize to set
	 */
	public void setMaxPoolSize(Integer maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	/**
	 * @return the maxIdle
	 */
	public Integer getMaxIdle() {
		return maxIdle;
	}

	/**
	 * @param maxIdle the maxIdle to set
	 */
	public void setMaxIdle(Integer maxIdle) {
		this.maxIdle = maxIdle;
	}

	/**
	 * @return the minIdle
	 */
	public Integer getMinIdle() {
		return minIdle;
	}

	/**
	 * @param minIdle the minIdle to set
	 */
	public void setMinIdle(Integer minIdle) {
		this.minIdle = minIdle;
	}

	/**
	 * @return the idleTimeSeconds
	 */
	public Integer getIdleTimeSeconds() {
		return idleTimeSeconds;
	}

	/**
	 * @param idleTimeSeconds the idleTimeSeconds to set
	 */
	public void setIdleTimeSeconds(Integer idleTimeSeconds) {
		this.idleTimeSeconds = idleTimeSeconds;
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
	 * @return the useFramedTrans
	 */
	public Boolean isUseFramedTrans() {
		return useFramedTrans;
	}

	/**
	 * @param useFramedTrans the useFramedTrans to set
	 */
	public void setUseFramedTrans(Boolean useFramedTrans) {
		this.useFramedTrans = useFramedTrans;
	}

	/**
	 * @return the useConnectionPool
	 */
	public Boolean isUseConnectionPool() {
		return useConnectionPool;
	}

	/**
	 * @param useConnectionPool the useConnectionPool to set
	 */
	public void setUseConnectionPool(Boolean useConnectionPool) {
		this.useConnectionPool = useConnectionPool;
	}

	/**
	 * @return the retryCount
	 */
	public Integer getRetryCount() {
		return retryCount;
	}

	/**
	 * @param retryCount the retryCount to set
	 */
	public void setRetryCount(Integer retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * @return the retryPeriodMSeconds
	 */
	public Integer getRetryPeriodMSeconds() {
		return retryPeriodMSeconds;
	}

	/**
	 * @param retryPeriodMSeconds the retryPeriodMSeconds to set
	 */
	public void setRetryPeriodMSeconds(Integer retryPeriodMSeconds) {
		this.retryPeriodMSeconds = retryPeriodMSeconds;
	}

	
}
