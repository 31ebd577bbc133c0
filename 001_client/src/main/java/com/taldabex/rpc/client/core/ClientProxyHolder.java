/*
 * Builds one dynamic proxy for a configured RPC client and owns the connection resources behind
 * it. The constructor picks the interface to proxy, then builds either a pool-backed or a per-call
 * handler from the metadata. Both routes create a ConnectionFactory for the configured zkHosts.
 * Each holder that finishes construction goes into a static list, and a shutdown hook registered
 * when the class loads destroys every entry.
 */
package com.taldabex.rpc.client.core;

import com.taldabex.naming.NameService;
import com.taldabex.rpc.client.config.ClientMeta;
import com.taldabex.rpc.client.core.invoke.CommonInvokeHandler;
import com.taldabex.rpc.client.core.invoke.PoolInvokeHandler;
import com.taldabex.rpc.client.exception.RpcClientInitializationException;
import com.taldabex.rpc.client.pool.ConnectionFactory;
import com.taldabex.rpc.client.pool.ConnectionPool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 人造client代理,隐藏连接池和连接工厂,进行资源管理<br>
 * <br>
 * <br>
 * 
 * <p>
 * 所有实例在jvm退出时由关闭钩子执行destroy方法释放资源
 * </p>
 * 
 */


public class ClientProxyHolder {
	private final static Logger logger = Logger
			.getLogger(ClientFactory.class);

	// 用于jvm退出钩子到时销毁
	private static List<ClientProxyHolder> holderList = new ArrayList<ClientProxyHolder>();

	private Object proxy;

	// 连接池实例(可能为null)
	private ConnectionPool connectionPool;

	// 连接池工厂实例(可能为null)
	private ConnectionFactory factory;
	
	//客户端元数据
	private ClientMeta clientMeta;
	
	//代理关联的接口
	private Class<?> proxyInterface;

	static {
		// 在系统关闭时将实例销毁
		Runtime.getRuntime().addShutdownHook(new Thread() {
			// Runs on the shutdown thread; destroy swallows its own exceptions, so one failing
			// holder does not stop the rest from being closed.
			public void run() {
				for (ClientProxyHolder clientProxyHolder : holderList) {
					clientProxyHolder.destroy();
				}
				holderList.clear();

			}
		});
	}

	public ClientProxyHolder(ClientMeta clientMeta) {
		this.clientMeta=clientMeta;
		
		//find the proxy interface(use iface or thrift iface)
		proxyInterface=findProxyInterface(clientMeta);
		
		// The handler builders set connectionPool and factory, so if proxy creation fails partway,
		// the catch below can close whatever was already built.
		try {
			if(logger.isInfoEnabled()){
				logger.info("create rpc client proxy. "+clientMeta.toString());
			}
			InvocationHandler clientInvokeHandler = getClientInvokeHandler(clientMeta);
			// 创建代理对象
			proxy = Proxy.newProxyInstance(this.getClass()
					.getClassLoader(), new Class<?>[] { proxyInterface},
					clientInvokeHandler);
		} catch (Exception e) {
			try {
				//初始化过程中资源关闭
				if(connectionPool!=null)
					connectionPool.close();
				if(factory!=null)
					factory.onClose();
			} catch (Exception e2) {
				
			}
			// The holder is not added to holderList on this path, so the shutdown hook never sees
			// a failed instance.
			throw new RpcClientInitializationException("create rpc client proxy failed! cause: "+e.getMessage(),
					e);
		}

		// 添加到holderList中来进行jvm退出时资源就地销毁
		holderList.add(this);
	}

	/**
	 * 获得不同的调用处理handler(根据配置信息)
	 * 
	 * @param meta
	 * @return
	 */
	private InvocationHandler getClientInvokeHandler(ClientMeta meta) {
		boolean isUseConnectionPool=meta.isUseConnectionPool();
		if(logger.isInfoEnabled()){
			logger.info("create rpc client proxy, isUseConnectionPool:"+isUseConnectionPool);
		}
		// If useConnectionPool is true, the result is a PoolInvokeHandler that borrows and returns
		// connections; if false, a CommonInvokeHandler that opens a new connection for each call.
		if (isUseConnectionPool) {
			return getPoolInvokeHandler(meta);
		} else {
			return getCommonInvokeHandler(meta);
		}
	}
	
	/**
	 * 获得普通handler(没有连接池)
	 * @return
	 */
	private InvocationHandler getCommonInvokeHandler(ClientMeta meta) {
		factory = getConnectionFactory(meta);

		return new CommonInvokeHandler(factory, meta);
	}

	private InvocationHandler getPoolInvokeHandler(ClientMeta meta) {
		// 构建连接池工厂
		factory = getConnectionFactory(meta);

		// 构建连接池
		connectionPool = new ConnectionPool(meta, factory);

		// 构建基于连接池调用的handler
		return new PoolInvokeHandler(connectionPool, meta);

	}

	private ConnectionFactory getConnectionFactory(ClientMeta meta) {
		return new ConnectionFactory(meta, NameService.getZkService(meta
				.getZkHosts()));
	}

	public Object getProxy() {
		return proxy;
	}

	/**
	 * 销毁客户端代理实例
	 */
	public void destroy() {
		// 释放连接池和连接工厂资源
		try {
			// Fields are cleared after closing, so a later call does nothing, such as the shutdown
			// hook reaching a holder that ClientFactory already destroyed as a duplicate.
			if (connectionPool != null) {
				connectionPool.close();
				connectionPool = null;
			}
			if (factory != null) {
				factory.onClose();
				factory = null;
			}
		} catch (Exception e2) {

		}
	}

	
	public ClientMeta getClientMeta() {
		return clientMeta;
	}
	
	public Class<?> getProxyInterface() {
		return proxyInterface;
	}
	
	/**
	 * find the proxy interface(use iface or thrift iface)
	 */
	private Class<?> findProxyInterface(ClientMeta clientMeta){
		//使用业务接口
		if(clientMeta.getIfaceClass().isInterface()&&
				clientMeta.getThriftIfaceClass().isAssignableFrom(clientMeta.getIfaceClass())){
			// The business interface is proxied only when it is an interface extending the thrift
			// interface; otherwise calls go through the thrift interface itself.
			return clientMeta.getIfaceClass();
		}
		//使用thrift接口
		return clientMeta.getThriftIfaceClass();
	}
	
}
