/*
 * Configures a commons-pool GenericObjectPool of Connections from the sizes and timeouts in
 * ClientMeta. The given ConnectionFactory makes, validates and destroys the connections, and close
 * notifies the factory before closing the pool.
 */
package com.taldabex.rpc.client.pool;

import com.taldabex.rpc.client.config.ClientMeta;
import com.taldabex.rpc.client.exception.RpcClientInitializationException;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

public class ConnectionPool extends  GenericObjectPool<Connection>{
	private static final Logger logger = Logger.getLogger(ConnectionPool.class);
	private static final String INIT_ERROR_MSG = "initialize ConnectionPool failed! serviceId is '%s', cause: %s";
	private final int taskTimeInterval = 60*1000; //one minute
	private ConnectionFactory connectionFactory = null;


	public ConnectionPool(ClientMeta meta, ConnectionFactory factory){

		// maxPoolSize below maxIdle is rejected before any pool setting is applied.
		if(meta.getMaxPoolSize() < meta.getMaxIdle()){
			throw new RpcClientInitializationException(
					String.format(INIT_ERROR_MSG, meta.getServiceId(), "maxPoolSize must >= maxIdle!"));
		}
		
		this.connectionFactory = factory;
		this.setFactory(connectionFactory);
		this.setMaxActive(meta.getMaxPoolSize());
		this.setMaxIdle(meta.getMaxIdle());
		this.setMaxWait(meta.getWaitTimeOut());
		this.setMinIdle(meta.getMinIdle());
		this.setTimeBetweenEvictionRunsMillis(taskTimeInterval);
		// ClientMeta gives idle time in seconds, so 300 becomes 300000 ms. Each eviction run, once
		// a minute, validates up to maxPoolSize idle connections.
		this.setMinEvictableIdleTimeMillis(meta.getIdleTimeSeconds() * 1000);
		this.setTestWhileIdle(true);
		this.setNumTestsPerEvictionRun(meta.getMaxPoolSize());
		this.setTestOnBorrow(true);
			
		logger.info("Pool config: " + meta.getMaxPoolSize() + "|" + meta.getMaxIdle() + "|" + meta.getMinIdle()); 
	}

	@Override
	public void close() throws Exception {
		if(connectionFactory != null) {
			this.connectionFactory.onClose();
		}
		
		super.close();
	}
}
