/*
 * Runs one Thrift service built from a ServiceMeta. The constructor instantiates the provider and
 * records the local IP, port and version in a ServerInfo. start checks the port, initializes the
 * provider, finds the RpcService-annotated interface and may wrap the implementation in an
 * interceptor proxy. It then launches a THsHaServer on its own thread, installs a shutdown hook
 * that calls stop, and registers with ZooKeeper when zkHosts is set. A non-null server field marks
 * the instance as started.
 */
package com.taldabex.rpc.container.core;

import com.taldabex.naming.NameService;
import com.taldabex.naming.ServerInfo;
import com.taldabex.naming.listener.RegisterListener;
import com.taldabex.naming.zookeeper.ZKService;
import com.taldabex.naming.zookeeper.exception.ZookeeperException;
import com.taldabex.rpc.base.annotation.RpcService;
import com.taldabex.rpc.container.config.ServiceMeta;
import com.taldabex.rpc.container.exception.RpcServerStartException;
import com.taldabex.rpc.container.support.ContainerLogger;
import com.taldabex.rpc.container.support.IpUtil;
import com.taldabex.rpc.service.InterceptorAdaptor;
import com.taldabex.rpc.service.ProviderConfig;
import com.taldabex.rpc.service.ServiceProvider;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.thrift.TProcessor;
import org.apache.thrift.server.THsHaServer;
import org.apache.thrift.server.TServer;
import org.apache.thrift.transport.TNonblockingServerSocket;

/**
 * RPC 服务器<br/>
 * 1. 服务提供者提供服务实现<br/>
 * 2. 使用thrift server提供服务.<br/>
 * 3. 可注册服务器到zookeeper以便发现.<br/>
 * 
 *
 */
public class RpcServer {

	/**
	 * This field is static, so every RpcServer in the JVM reuses the first ZKService created, even
	 * if a later instance's zkHosts differ.
	 */
	private static ZKService zkService;

	private ServiceProvider<?> provider;
	private ServiceMeta serviceMeta;
	private ServerInfo serverInfo;
	private TServer server;
	private boolean useZk;

	public RpcServer(ServiceMeta serviceMeta) {
		this.serviceMeta = serviceMeta;
		this.useZk = serviceMeta.getZkHosts() != null;
		this.provider = findProvider();
		// The Thrift socket binds to this IP, and portIsUsed also probes it.
		String bindingIp = IpUtil.getLocalAddress();
		ContainerLogger.info("Choosed the local ip : " + bindingIp);
		serverInfo = new ServerInfo();
		serverInfo.setIp(bindingIp);
		serverInfo.setPort(serviceMeta.getPort());
		serverInfo.setVersion(serviceMeta.getVersion());
	}

	private ProviderConfig createProviderConfig() {
		ProviderConfig providerConfig = new ProviderConfig(
				serviceMeta.getInitParams());
		// Must run after serverInfo has its IP, since the provider receives it through this
		// config.
		providerConfig.setIp(serverInfo.getIp());
		providerConfig.setServiceContextPath(serviceMeta.getWorkPath());
		providerConfig.setPort(serviceMeta.getPort());
		providerConfig.setServiceId(serviceMeta.getId());
		providerConfig.setTimeOut(serviceMeta.getTimeOut());
		providerConfig.setVersion(serviceMeta.getVersion());
		providerConfig.setWorkThreadsSize(serviceMeta.getWorkThreadsSize());
		providerConfig.setZkHosts(serviceMeta.getZkHosts());
		return providerConfig;
	}

	public void start() {
		// Calling start on an already started server does nothing.
		if (server != null) {
			return;
		}
		// The port check runs before provider.init, so nothing is initialized when the port is
		// busy.
		if (portIsUsed()) {
			throw new RpcServerStartException("server port "
					+ serverInfo.getPort() + " is already in use!");
		}
		provider.init(createProviderConfig());
		Object serviceImpl = provider.provide();
		if (serviceImpl == null) {
			throw new RpcServerStartException(
					"the provided object is null!");
		}

		// getIfaceClass also sets serverInfo's server name, which must be in place before
		// ZooKeeper registration at the end of start.
		Class<?> ifaceClass = getIfaceClass(serviceImpl);

		// The proxy implements ifaceClass, which extends the Thrift Iface found next, so the proxy
		// can still be passed to the processor constructor.
		if (provider instanceof InterceptorAdaptor) {
			serviceImpl = createProxy(ifaceClass, serviceImpl,
					(InterceptorAdaptor) provider);
		}

		Class<?> tIfaceClass = findThriftIfaceClass(ifaceClass);
		runThriftServer(tIfaceClass, serviceImpl);

		// The hook calls stop at JVM exit, so ZooKeeper cancellation and provider.destroy also
		// happen on a normal shutdown.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {

			@Override
			public void run() {
				stop();
			}
		}));

		initZkRegister();
	}

	public void stop() {

		if (server == null) {
			return;
		}
		// zkService is still null if no server in this JVM has registered with ZooKeeper.
		if (useZk && zkService != null) {
			try {
				zkService.cancel(serverInfo);
			} catch (ZookeeperException e) {
				// 不影响服务器的关闭
				ContainerLogger.error(e);
			}
		}
		try {
			// stop blocks for three seconds between ZooKeeper cancellation and server.stop. If
			// interrupted, it simply continues.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
		server.stop();
		if (provider != null) {
			provider.destroy();
		}
		// Clearing server makes a later stop return at once and allows start to run again.
		this.server = null;
		ContainerLogger.info("Server is stoped! ");
	}

	
	public ServerInfo getServerInfo() {
		return serverInfo;
	}

	private ServiceProvider findProvider() {
		Class<? extends ServiceProvider> providerClass = serviceMeta
				.getProviderClass();
		if (providerClass == null) {
			throw new RpcServerStartException(
					"The provider class is null!");
		}
		try {
			// newInstance needs an accessible no-argument constructor. Any failure is wrapped in
			// RpcServerStartException.
			return providerClass.newInstance();
		} catch (Exception e) {
			throw new RpcServerStartException(
					"Can't create the service provider instance!", e);
		}
	}

	private Class<?> findThriftIfaceClass(Class<?> ifaceClass) {
		Class<?> tIfaceClass = ifaceClass;
		// Only the first directly declared super-interface counts. For example, Foo extends
		// Hello.Iface yields Hello.Iface; an annotated interface with no super-interfaces is
		// checked itself.
		Class<?>[] superIfaces = ifaceClass.getInterfaces();
		if (superIfaces.length > 0) {
			tIfaceClass = superIfaces[0];
		}
		ContainerLogger.info("Found the thrift intface class : "
				+ tIfaceClass.getName());
		// The name must end with "$Iface", the nested interface of a Thrift-generated service
		// class.
		if (!tIfaceClass.getName().endsWith("$Iface")) {
			throw new RpcServerStartException(
					tIfaceClass.getName()
							+ " is not a correct thrift interface class. It must ends with 'Iface'!");
		}
		return tIfaceClass;
	}

	private Object createProxy(Class<?> ifaceClass, Object target,
			InterceptorAdaptor adaptor) {
		return Proxy.newProxyInstance(adaptor.getClass().getClassLoader(),
				new Class<?>[] { ifaceClass }, new ServiceInvocationHandler(
						target, adaptor));
	}

	private void runThriftServer(Class<?> tIfaceClass, Object serviceImpl) {
		try {
			// Derives the processor name from the Iface name: "x.Hello$Iface" becomes
			// "x.Hello$Processor". The processor is loaded through the Iface's class loader and
			// constructed with the implementation.
			String processorName = tIfaceClass.getName().substring(
					0,
					tIfaceClass.getName().length() - "$Iface".length())
					+ "$Processor";
			Class<?> tProcessorClass = tIfaceClass.getClassLoader().loadClass(
					processorName);
			TProcessor processor = (TProcessor) tProcessorClass
					.getConstructor(tIfaceClass).newInstance(serviceImpl);

			InetSocketAddress inetSocketAddress = new InetSocketAddress(
					serverInfo.getIp(), serverInfo.getPort());
			// 使用非阻塞式IO，服务端和客户端需要指定TFramedTransport数据传输的方式
			TNonblockingServerSocket serverSocket = new TNonblockingServerSocket(
					inetSocketAddress, serviceMeta.getTimeOut());
			THsHaServer.Args args = new THsHaServer.Args(serverSocket);
			// Sets the read buffer limit to Integer.MAX_VALUE bytes.
			args.maxReadBufferBytes=Integer.MAX_VALUE; 
			args.processor(processor);
			args.workerThreads(serviceMeta.getWorkThreadsSize());
			server = new THsHaServer(args);
		} catch (Exception e) {
			throw new RpcServerStartException(
					"create thrift server failed!", e);
		}
		// Start server
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// serve blocks until stop is called, so it runs on its own thread and start
					// returns while the server keeps serving.
					server.serve();
				} catch (Exception e) {
					ContainerLogger
							.info("thrift server thread is terminated for exception: "
									+ e.getMessage());
				}
				// Logged after serve returns, whether it ended normally or by exception.
				ContainerLogger.info("thrift server thread is terminated.");
			}
		}).start();
	}

	private void initZkRegister() {
		if (!useZk) {
			ContainerLogger.info("zhHosts is null. Skip zk register!");
			return;
		}
		// Created lazily, once per JVM, from the zkHosts of the first server that registers.
		if (zkService == null) {
			zkService = NameService.getZkService(serviceMeta.getZkHosts());
		}
		zkService.addRegisterListener(new RegisterListener() {

			@Override
			public void doAction(ServerInfo serverInfo) {
				ContainerLogger.info("zk service node register success! "
						+ "info: " + serverInfo.toString());
			}
		});
		try {
			ContainerLogger.info("try registering to zk ...");
			// A registration failure is only logged; the server keeps running unregistered.
			zkService.register(serverInfo);
		} catch (ZookeeperException e) {
			// 不影响服务器的启动
			ContainerLogger.error(e);
		}
	}

	private Class<?> getIfaceClass(Object serviceImpl) {
		Class<?> ifaceClass = null;
		// Walks from the implementation's class up through its superclasses, checking only the
		// interfaces each class declares directly. The first RpcService-annotated interface wins.
		for (Class<?> curClass = serviceImpl.getClass(); curClass != null && ifaceClass == null; curClass = curClass
				.getSuperclass()) {
			Class<?>[] ifaces = curClass.getInterfaces();
			for (Class<?> iface : ifaces) {
				if (iface.isAnnotationPresent(RpcService.class)) {
					ifaceClass = iface;
					break;
				}
			}
		}
		if (ifaceClass == null) {
			throw new RpcServerStartException(
					"Can't find a interface class with 'RpcService' "
							+ "annotation from the provided object!");
		}
		initServiceId(ifaceClass);
		return ifaceClass;
	}

	private void initServiceId(Class<?> ifaceClass) {
		// The value is trimmed, so a value of only spaces counts as empty and is rejected.
		String serviceId = ifaceClass.getAnnotation(RpcService.class).value()
				.trim();
		if ("".equals(serviceId)) {
			throw new RpcServerStartException(
					"The value of the 'RpcService' annotation on class '"
							+ ifaceClass.getName() + "'  can't be empty!");
		}
		serverInfo.setServerName(serviceId);
	}

	private boolean portIsUsed() {
		Socket socket = null;
		try {
			// A successful TCP connect to ip:port means the port is in use. Any exception, such as
			// a refused connection, counts as free.
			socket = new Socket(serverInfo.getIp(), serverInfo.getPort());
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
