/*
 * Connects config parsing to server startup. The three-argument startServer parses the settings
 * file, sets the work path, requires an existing runtime file, loads the provider through a class
 * loader built for appPath, starts the server, and then writes a status line. The one-argument
 * form skips the runtime file and uses this class's own loader. Both go through createServer,
 * which loads the provider class and passes ServiceMeta to RpcServer.
 */
package com.taldabex.rpc.container.core;

import com.taldabex.rpc.container.config.ConfigParser;
import com.taldabex.rpc.container.config.ServiceMeta;
import com.taldabex.rpc.container.exception.RpcServerStartException;
import com.taldabex.rpc.container.loader.ClassLoaderFactory;
import com.taldabex.rpc.container.support.ContainerLogger;
import com.taldabex.rpc.container.support.RuntimeFileHelper;
import com.taldabex.rpc.container.support.StatusHelper;
import com.taldabex.rpc.service.ServiceProvider;

import java.io.File;

/**
 * 服务器引导
 * <p>
 * 
 *         <pre>
 * 1.&nbsp;解析配置文件
 * 2.&nbsp;创建服务对象
 * 3.&nbsp;注册服务对象和zk
 * 4.&nbsp;启动服务
 * </pre>
 * 
 *
 */
public class ServerBootstrap {

	/**
	 * 启动服务器
	 * 
	 * @param runtimeFilePath
	 *            服务器运行状态信息文件路径
	 * @param appPath
	 *            服务器在容器中运行期间的工作目录
	 * @param settingFilePath
	 *            服务器配置文件路径
	 */
	public static void startServer(String runtimeFilePath, String appPath,
			String settingFilePath) {
		ContainerLogger.info("use work path: " + appPath);
		ContainerLogger.info("use setting file : " + settingFilePath);
		// No id is given, so the first server element of the file is used.
		ServiceMeta serviceMeta = ConfigParser
				.parseServerConfigXML(settingFilePath);
		serviceMeta.setWorkPath(appPath);
		ContainerLogger.info(serviceMeta.toString());
		// A null runtime file aborts startup before any provider class is loaded.
		File runtimeFile = RuntimeFileHelper.getRuntimeFile(runtimeFilePath);
		if (runtimeFile == null) {
			throw new RpcServerStartException("the runtime file '"
					+ runtimeFilePath + "' is not exist. starting failed.");
		}

		// 设置运行状态文件的生命周期为服务关闭后清除
		runtimeFile.deleteOnExit();

		RpcServer rpcServer = createServer(serviceMeta,
				ClassLoaderFactory.newRpcServiceClassLoader(appPath,
						ServerBootstrap.class.getClassLoader()));
		// start returns once the Thrift thread is launched and ZooKeeper registration has been
		// tried, so the status line is written after that.
		rpcServer.start();

		StatusHelper.writeStatusLine(runtimeFile, serviceMeta,
				rpcServer.getServerInfo());
	}

	/**
	 * 直接启动
	 * 
	 * @param settingFilePath
	 */
	public static void startServer(String settingFilePath) {

		ContainerLogger.info("use setting file : " + settingFilePath);
		ServiceMeta serviceMeta = ConfigParser
				.parseServerConfigXML(settingFilePath);

		ContainerLogger.info(serviceMeta.toString());
		RpcServer rpcServer = createServer(serviceMeta,
				ServerBootstrap.class.getClassLoader());
		rpcServer.start();
	}

	@SuppressWarnings("unchecked")
	private static RpcServer createServer(ServiceMeta serviceMeta,
			ClassLoader loader) {

		// Threads created later from this thread, including the Thrift serving thread, inherit
		// this context class loader.
		Thread.currentThread().setContextClassLoader(loader);

		String providerName = serviceMeta.getProviderClassName();

		ContainerLogger.info("Found the provider class name : " + providerName);

		try {
			// Any load failure, such as an unknown class name, becomes RpcServerStartException.
			Class<? extends ServiceProvider> providerClass = (Class<? extends ServiceProvider>) loader
					.loadClass(providerName);
			serviceMeta.setProviderClass(providerClass);
		} catch (Exception e) {
			throw new RpcServerStartException(
					"Can't load the service provider class!", e);
		}

		return new RpcServer(serviceMeta);
	}

}
