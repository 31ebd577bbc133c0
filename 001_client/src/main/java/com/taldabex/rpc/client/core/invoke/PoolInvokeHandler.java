/*
 * Carries out one RPC on a connection borrowed from the ConnectionPool and hands it back in
 * finally, whether or not the call succeeded. Exception mapping matches the per-call handler:
 * transport failures become retryable RpcClientTransportException, and all others become
 * RpcClientCallException.
 */
package com.taldabex.rpc.client.core.invoke;

import com.taldabex.rpc.client.config.ClientMeta;
import com.taldabex.rpc.client.exception.RpcClientCallException;
import com.taldabex.rpc.client.exception.RpcClientTransportException;
import com.taldabex.rpc.client.pool.Connection;
import com.taldabex.rpc.client.pool.ConnectionPool;

import java.lang.reflect.Method;

import org.apache.thrift.transport.TTransportException;

/**
 * 调用处理
 * <br>
 * <br>
 * 
 * <p>
 *		基于连接池的调用,每次调用从连接池借出连接,调用完毕后归还.
 * </p>
 * 
 */
public class PoolInvokeHandler extends AbstractInvokeHandler {

	//连接池
	private ConnectionPool connectionPool;
	
	public PoolInvokeHandler(ConnectionPool connectionPool,ClientMeta meta) {
		super(meta);
		
		if(connectionPool==null)
			throw new IllegalArgumentException("construction param"
					+ " 'connectionPool' can not be null");
		
		this.connectionPool=connectionPool;
	}

	@Override
	protected Object doRpcCall(Method method, Object[] args) {
		Connection con = null;
		//从连接池中借出连接
		try {
			// When borrowObject throws anything but a TTransportException, con stays null and
			// finally returns nothing to the pool.
			con = connectionPool.borrowObject();

			return con.call(method, args);
		} catch (TTransportException e) {
			//type=3 is timeout exception,type=4 is end_of_file exception
			String cause=" unknown io error. ";
			if (e.getType() == TTransportException.TIMED_OUT) {
				cause="connection socket is timeout. ";
			}else if(e.getType() == TTransportException.END_OF_FILE){
				cause="connection socket is end_of_file. ";
			}
					
			//close socket con's inputStream and outputStream
			con.close();
			
			// The connection's streams are closed before this throw, yet finally still returns the
			// connection to the pool.
			throw new RpcClientTransportException(
					"rpc transport exception. cause: " +cause,e.getCause());
		} catch (RpcClientCallException e) {
			//客户端调用的异常直接向上抛出
			throw e;
		}catch(Throwable e){
			//其他的异常转化为RPC客户端异常
			throw new RpcClientCallException("rpc client call method '"+method.getName()
					+"' failed! cause messgae: "+e.getMessage(),e);
		}finally {
			//归还连接到连接池
			try {
				// Return failures are swallowed, so they never mask the call's result or
				// exception.
				if (con != null)
					connectionPool.returnObject(con);
			} catch (Exception e) {

			}

		}

	}

	
	

}
