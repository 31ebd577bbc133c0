/*
 * Carries out one RPC by opening a fresh connection from the ConnectionFactory, calling through it
 * and closing it in finally. Thrift transport failures become RpcClientTransportException, which
 * the base class retries; every other failure becomes or stays an RpcClientCallException, which is
 * not retried.
 */
package com.taldabex.rpc.client.core.invoke;

import com.taldabex.rpc.client.config.ClientMeta;
import com.taldabex.rpc.client.exception.RpcClientCallException;
import com.taldabex.rpc.client.exception.RpcClientTransportException;
import com.taldabex.rpc.client.pool.Connection;
import com.taldabex.rpc.client.pool.ConnectionFactory;

import java.lang.reflect.Method;

import org.apache.thrift.transport.TTransportException;

/**
 * 调用处理
 * <br>
 * <br>
 * 
 * <p>
 *		不使用连接池,每次调用都由连接工厂新建连接.
 * </p>
 * 
 */
public class CommonInvokeHandler extends AbstractInvokeHandler {

	//连接工厂
	private ConnectionFactory connectionFactory;
	
	public CommonInvokeHandler(ConnectionFactory connectionFactory,ClientMeta meta) {
		super(meta);
		
		if(connectionFactory==null)
			throw new IllegalArgumentException("construction param"
					+ " 'connectionFactory' can not be null");
		
		this.connectionFactory=connectionFactory;
	}

	/**
	 * <pre>
	 * 每次远程调用都new一个新的Connection连接实例
	 * 调用完毕之后,Connection被关闭,进行资源的释放
	 * </pre>
	 */
	@Override
	protected Object doRpcCall(Method method, Object[] args) {
		Connection con = null;
		//从连接工厂中获得新连接
		try {
			// If makeObject fails, con stays null and the finally block has nothing to close.
			con = connectionFactory.makeObject();

			return con.call(method, args);
		} catch (TTransportException e) {
			//type=3 is timeout exception,type=4 is end_of_file exception
			String cause=" unknown io error. ";
			// Only the message differs between timeout, end-of-file and other transport types;
			// each is rethrown as a transport exception and so is retried.
			if (e.getType() == TTransportException.TIMED_OUT) {
				cause="connection socket is timeout. ";
			}else if(e.getType() == TTransportException.END_OF_FILE){
				cause="connection socket is end_of_file. ";
			}
					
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
			//关闭连接
			try {
				// Errors from close are ignored, so they cannot replace the result or the
				// exception already on its way out.
				if (con != null)
					con.close();
			} catch (Exception e) {

			}

		}
	}

	
	

}
