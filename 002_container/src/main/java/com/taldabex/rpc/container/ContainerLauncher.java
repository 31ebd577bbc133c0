/*
 * Dispatches command-line arguments to one of two actions: "start" boots a server through
 * ServerBootstrap and logs banners for success or failure, and "show" prints running information
 * read from a runtime file through StatusHelper. Commands are matched case-insensitively. An
 * unknown command is only logged.
 */
package com.taldabex.rpc.container;

import com.taldabex.rpc.base.exception.RpcXmlParseException;
import com.taldabex.rpc.container.core.ServerBootstrap;
import com.taldabex.rpc.container.exception.RpcServerStartException;
import com.taldabex.rpc.container.support.ContainerLogger;
import com.taldabex.rpc.container.support.StatusHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 服务器容器启动器
 * 
 *
 */
public class ContainerLauncher {
	private static String line = " -------------------- ";
	private static String START_CMD = "start";
	private static String SHOW_CMD = "show";

	/**
	 * @param args
	 * 
	 *            args[0] include: start COMMAND runtimeFilePath appPath
	 *            settingFilePath show COMMAND runtimeFilePath
	 */
	public static void main(String[] args) {
		// With no arguments main returns silently and logs nothing.
		if (args.length < 1) {
			return;
		}
		String cmd = args[0];
		if (START_CMD.equalsIgnoreCase(cmd)) {

			// "log end" goes to standard output whether executeStart returns normally or throws.
			try {
				executeStart(args);
			} finally {
				System.out.println("log end");
			}

		} else if (SHOW_CMD.equalsIgnoreCase(cmd)) {

			executeShow(args);

		} else {
			// 没有匹配的命令类型
			ContainerLogger.info(" Unknown command type: " + cmd);
		}
	}

	private static void executeStart(String[] args) {
		// Needs the command plus three paths. For example, "start r a s" has length 4; "start r a"
		// has length 3, so the expected format is logged and nothing starts.
		if (args.length < 4) {
			ContainerLogger.info(" command '" + StringUtils.join(args, ' ')
					+ "' format error! Right command format is "
					+ "'start runtimeFilePath " + "appPath settingFilePath'");
			return;
		}
		// 启动服务器
		String runtimeFilePath = args[1];
		String appPath = args[2];
		String settingFilePath = args[3];
		ContainerLogger.printLines(2);
		ContainerLogger.info(line + "Starting server on " + appPath + " ..."
				+ line);

		// Every Exception from startup is logged and turned into a "failed" banner instead of
		// propagating. RpcServerStartException and RpcXmlParseException are logged with their own
		// message; any other type gets a generic one.
		try {
			ServerBootstrap.startServer(runtimeFilePath, appPath,
					settingFilePath);
		} catch (Exception e) {
			if (e instanceof RpcServerStartException
					|| e instanceof RpcXmlParseException) {
				ContainerLogger.error(e.getMessage(), e);
			} else {
				ContainerLogger.error("some error occured!", e);
			}
			ContainerLogger.info(line + "Starting server on " + appPath
					+ " failed." + line);
			ContainerLogger.printLines(2);
			return;
		}

		ContainerLogger.info(line + "Starting server on " + appPath
				+ " succeed." + line);
		ContainerLogger.printLines(2);
	}

	private static void executeShow(String[] args) {
		if (args.length < 2) {
			ContainerLogger.info(" command '" + StringUtils.join(args, ' ')
					+ "' format error! Right command format is "
					+ "'show runtimeFilePath'");
			return;
		}
		// Logging is disabled before StatusHelper prints the running information for the runtime
		// file given in args[1].
		ContainerLogger.setEnable(false);
		StatusHelper.printRunningInfos(args[1]);
	}
}
