/*
 * Wraps one pooled Thrift client, together with the protocol and socket it was built on, and
 * forwards calls to it by reflection. ConnectionFactory builds each instance and records the
 * zookeeper host it came from through setZkServerInfo. The factory later reads that host and the
 * protocol back to validate, reset or close the connection.
 */
package com.taldabex.rpc.client.pool;

import com.taldabex.naming.ServerInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.thrift.TServiceClient;

public class Connection {
	private final static Logger logger = Logger.getLogger(Connection.class);
	private TServiceClient thriftClient;
	private ConnectionFactory.ResetableProtocol protocol;
	private Class<?> tIfaceClass;
	private ServerInfo zkServerInfo;

	public Connection(TServiceClient thriftClient,
			ConnectionFactory.ResetableProtocol tProtocol, Class<?> tIfaceClass) {
		this.thriftClient = thriftClient;
		this.protocol = tProtocol;
		this.tIfaceClass = tIfaceClass;
	}

	/**
	 * Invokes the matching Iface method on the client. An InvocationTargetException is unwrapped
	 * so the caller sees the service's own exception. Lookup or access errors from reflection
	 * propagate unchanged.
	 */
	public Object call(Method serviceMethod, Object[] args) throws Throwable {
		Method realMethod = getRealMethod(serviceMethod);
		try {
			Object res = realMethod.invoke(this.thriftClient, args);
			logger.info(String.format(
					"call rpc service. ifaceName=%s, methodName=%s, args=%s",
					tIfaceClass.getName(), realMethod.getName(),
					Arrays.toString(args)));
			return res;
		} catch (InvocationTargetException e) {
			// rethrow the exception raised by the service method itself
			throw e.getCause();
		}
	}

	public void close() {
		this.protocol.getSocket().close();
	}

	private Method getRealMethod(Method method) throws SecurityException,
			NoSuchMethodException {
		// A method declared on another type, such as a caller's service interface, is mapped to
		// the Iface method with the same name and parameter types. NoSuchMethodException
		// propagates if none matches.
		if (method.getDeclaringClass() != tIfaceClass) {
			method = tIfaceClass.getDeclaredMethod(method.getName(),
					method.getParameterTypes());
		}
		return method;
	}

	ConnectionFactory.ResetableProtocol getProtocol() {
		return protocol;
	}

	void setZkServerInfo(ServerInfo zkAddress) {
		this.zkServerInfo = zkAddress;
	}

	ServerInfo getZkServerInfo() {
		return zkServerInfo;
	}
}
