/*
 * Wraps each proxied method call in a retry loop: invoke runs the subclass's doRpcCall and, only
 * on RpcClientTransportException, retries it up to retryCount more times, pausing between retries;
 * any other exception passes straight through.
 */
package com.taldabex.rpc.client.core.invoke;

import com.taldabex.rpc.client.config.ClientMeta;
import com.taldabex.rpc.client.exception.RpcClientCallException;
import com.taldabex.rpc.client.exception.RpcClientTransportException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * 调用处理
 * <br>
 * <br>
 * 
 * <p>
 *		出现客户端传输异常时按配置的次数和间隔进行重试,具体调用由子类实现.
 * </p>
 * 
 */
public abstract class AbstractInvokeHandler implements InvocationHandler {
	
	protected final static Logger logger=Logger.getLogger(CommonInvokeHandler.class);
	
	//重试次数
	private int retryCount;
	
	//重试间隔(毫秒)
	private int retryPeriodMSeconds;
	
	
	public AbstractInvokeHandler(ClientMeta meta){
		retryCount=meta.getRetryCount();
		retryPeriodMSeconds=meta.getRetryPeriodMSeconds();
	}
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws RpcClientCallException {
		try{
			return doRpcCall(method,args);
		}catch (RpcClientTransportException e) {
			if(isNoRetry()){
				throw e;
			}
			//第一次调用出现的异常记录为错误
			logger.error(e.getMessage(),e);
			// With retryCount 2, a failing call is tried three times in all: the first call, retry
			// 1, a sleep, then retry 2, whose exception is rethrown.
			return retryRpcCall(method,args);	
		}
	}
	
	
	/**
	 * doRpcCall抛出客户端传输异常的时候,是否重试,通过retryCount是否大于0来判断
	 * @return
	 */
	private boolean isNoRetry() {
		return retryCount<=0;
	}

	/**
	 * 最多重试retryCount次（直到有一次调用成功为止）或者完全失败
	 * @param method
	 * @param args
	 * @return
	 */
	private Object retryRpcCall(Method method, Object[] args) {
		int i;
		for(i=1;i<=retryCount;i++){
			try{
				logger.error("will try do rpc call again, remain retryCount:"+(retryCount-i+1));
				return doRpcCall(method, args);
			}catch (RpcClientTransportException e) {
				//重试的过程中出现异常,记录一下
				logger.error("retry fail:"+e.getMessage(),e);
				if(isLastTry(i))
					throw e;
			}
			// No pause comes before the first retry; the sleep only runs after a failed retry that
			// is not the last.
			retryPeriod();
		}
		
		throw new RpcClientTransportException("doRpcCall and retryRpcCall all fail.");
	}
	
	private boolean isLastTry(int haveTryCount){
		return haveTryCount==retryCount;
	}
	
	
	
	/**
	 * 特定的invoke处理,由子类进行实现
	 * @param method
	 * @param args
	 * @return
	 */
	protected abstract Object doRpcCall(Method method, Object[] args);
	
	private void retryPeriod() {
		if(retryPeriodMSeconds>0){
			try {
				// An interrupt cuts the pause short, and the next retry starts at once.
				Thread.sleep(retryPeriodMSeconds);
			} catch (InterruptedException e) {
				
			}	
		}
			
	}
	
	
	
}
