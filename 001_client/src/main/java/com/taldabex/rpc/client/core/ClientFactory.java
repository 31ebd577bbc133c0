package com.taldabex.rpc.client.core;

import com.taldabex.rpc.client.config.ClientConfig;
import com.taldabex.rpc.client.config.ClientMeta;
import com.taldabex.rpc.client.config.ConfigParser;
import com.taldabex.rpc.client.exception.RpcClientCallException;
import com.taldabex.rpc.client.exception.RpcClientInitializationException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 客户端工厂
 * <br>
 * <br>
 * 
 * <p>
 * 该类为单例(构造方法为private),在服务启动之初通过register静态方法注册客户端client,
 * 支持ClientMeta、ClientConfig及xml配置文件注册.在服务运行过程中,通过getClient()
 * 静态方法获得客户端client,通过jvm退出钩子释放资源.
 * </p>
 * 
 * 
 */
public class ClientFactory {
	private static final Logger logger=Logger
			.getLogger(ClientFactory.class);
	
	/**
	 * 默认的xml配置文件路径
	 */
	public final static String DEFAULT_CONFIG_PATH="classpath:rpc-client.xml";
	
	/**
	 * 在系统变量中定义xml配置文件路径的key
	 */
	public final static String SYSTEM_KEY="rpc.client.config";
	
	/**
	 * 缓存每个RPC客户端接口的ClientProxyHolder
	 */
	private Map<Class<?>, ClientProxyHolder> cache=
			new ConcurrentHashMap<Class<?>, ClientProxyHolder>();
	
	/**
	 * 单例,类加载时即初始化
	 */
	private static ClientFactory clientFactory=new ClientFactory();
	
	/**
	 * <pre>
	 * 注册RPC客户端配置clientMeta,系统中如果有多个配置信息,请直接自己调用该方法多次,调用
	 * 该函数一次注册一个RPC客户端
	 * 
	 * 如果注册时已经存在,则抛出异常
	 * </pre>
	 * @param clientMeta 客户端元信息
	 */
	public static void register(ClientMeta clientMeta){
		// A null meta or a meta without an interface class is ignored silently rather than
		// rejected, so this overload never throws for missing input.
		if(clientMeta!=null&&clientMeta.getIfaceClass()!=null){
			clientFactory.add(clientMeta);
		}
	}
	
	/**
	 * <pre>
	 * 用xml配置文件方式进行RPC客户端的注册,系统中可以有多个不同类型的RPC客户端,通过该方法一次性
	 * 注册所有的RPC客户端
	 * 填null时先读取系统变量SYSTEM_KEY定义的路径,没有定义则使用默认的注册文件
	 * (为classpath:rpc-client.xml,即ClientFactory.DEFAULT_CONFIG_PATH)
	 * 如果注册时已经存在,则抛出异常
	 * </pre>
	 * @param xmlPath xml配置文件路径
	 */
	public static void register(String xmlPath) throws RpcClientInitializationException{
		// Lookup order is: explicit argument, then the SYSTEM_KEY system property, then
		// DEFAULT_CONFIG_PATH.
		if(xmlPath==null){
			xmlPath=System.getProperty(SYSTEM_KEY);
			if(xmlPath==null){
				//use default configuration xml path
				xmlPath=DEFAULT_CONFIG_PATH;
				logger.info("register rpc clients from  config"
						+ " xml using default config path: "+xmlPath);
				
			}else{
				//use configuration xml path defined in system property map
				logger.info("register rpc clients from  config"
						+ " xml using system property: "+xmlPath);
			}
		}else{
			logger.info("register rpc clients from config xml using specified config path: "+xmlPath);
		}
		
		// All metas are parsed before any is registered, so a parse failure leaves the factory
		// unchanged.
		ClientConfig clientConfig=ConfigParser.parserConfig(xmlPath);
		
		ClientFactory.register(clientConfig);
	}
	
	/**
	 * <pre>
	 * 注册客户端配置信息clientConfig
	 * 如果注册时已经存在,则抛出异常
	 * </pre>
	 * @param clientConfig 客户端配置信息
	 */
	public static void register(ClientConfig clientConfig){
		// The shared zkHosts only fills metas whose own zkHosts is null; a meta with its own value
		// keeps it.
		String zkHosts=clientConfig.getZkHosts();
		List<ClientMeta> clientMetaList=clientConfig.getClientMetas();
		// Registration is not all-or-nothing: if a later meta is a duplicate, the earlier ones in
		// this list stay registered.
		for(ClientMeta tmpClientMeta:clientMetaList){
			//set null zkHosts value from common zkHosts
			if(tmpClientMeta.getZkHosts()==null){
				tmpClientMeta.setZkHosts(zkHosts);
			}
			//add the clientMeta to ClientFactory
			clientFactory.add(tmpClientMeta);
		}
	}
	
	/**
	 * <pre>
	 * 获得指定RPC客户端接口代理对象(调用前提:先调用register方法进行注册,否则返回null)
	 * 
	 * 注意：
	 * 	rpc客户端调用异常有以下两种
	 * 	RpcClientCallException:在远程rpc调用不成功时抛出
	 * 
	 * 	RpcClientTransportException:远程不可达
	 * </pre>
	 * @param clientIface 客户端CLIENT接口
	 */
	public static<T> T getClient(Class<T> clientIface){
		if(clientIface==null)
			throw new RpcClientCallException("argument 'clientIface' can't be null! ");
		
		// Returns null when the interface was never registered; callers must check before use.
		return clientFactory.findClient(clientIface);
	}
	
	/**
	 * 防止客户端在进行实例化
	 */
	private ClientFactory(){
		
	}
	
	/**
	 * <pre>
	 * 添加客户端,根据接口class类构建代理加入到内部容器中
	 * 
	 * 注意:
	 * 	在该方法上加上了synchronized修饰词,虽然内部cache是一个ConcurrentMap,
	 * 但是有一个put操作和一个containsKey操作,不具备原子性,需要加锁
	 * </pre>
	 * @param clientMeta 客户端元信息
	 */
	public synchronized void add(ClientMeta clientMeta) throws RpcClientInitializationException{
		// The holder is built before the duplicate check, so a duplicate's pool and factory are
		// closed before the exception is thrown.
		ClientProxyHolder clientProxyHolder=new ClientProxyHolder(clientMeta);
		Class<?> proxyInterface=clientProxyHolder.getProxyInterface();
		// The cache key is the resolved proxy interface, not the configured iface class, so two
		// metas resolving to the same interface collide.
		if(cache.containsKey(proxyInterface)){
			clientProxyHolder.destroy();
			throw new RpcClientInitializationException("rpc client for class "+
					proxyInterface+" has registered before! Can't register again.");
		}
		cache.put(proxyInterface, clientProxyHolder);
		
		
	}
	
	/**
	 * <pre>
	 * 寻找客户端对象(已存在客户端get到,不存在则返回Null)
	 * 
	 * 注意:返回的对象是代理对象
	 * </pre>
	 * @param clientIface 客户端CLIENT接口
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public<T> T findClient(Class<T> clientIface){
		// Lookup is by exact class; asking with the thrift interface finds nothing when the holder
		// was keyed by the business interface, and the other way round.
		ClientProxyHolder clientProxyHolder=cache.get(clientIface);
		if(clientProxyHolder == null){
			return null;
		}
	
		// The cast is unchecked; it only holds when the caller passes the same interface the
		// holder was keyed by.
		return (T) clientProxyHolder.getProxy();
	}
	
}
