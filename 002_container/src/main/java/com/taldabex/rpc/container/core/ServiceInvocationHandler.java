/*
 * Routes each call on the interceptor proxy through an InterceptorChain built from the adaptor's
 * interceptors around the real implementation. If the chain throws and the adaptor has an
 * ExceptionHandler, the handler's return value becomes the call's result. Otherwise the throwable
 * is rethrown.
 */
package com.taldabex.rpc.container.core;

import com.taldabex.rpc.service.InterceptorAdaptor;
import com.taldabex.rpc.service.interceptor.ExceptionHandler;
import com.taldabex.rpc.service.interceptor.InterceptorChain;
import com.taldabex.rpc.service.interceptor.Invocation;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 服务调用代理
 * 
 *
 */
public class ServiceInvocationHandler implements InvocationHandler {

	private Object target;// 服务提供者
	private InterceptorAdaptor adaptor;

	public ServiceInvocationHandler(Object target, InterceptorAdaptor adaptor) {
		super();
		this.adaptor = adaptor;
		this.target = target;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		// A fresh Invocation and chain are built for every call, so no chain object is shared
		// between concurrent calls.
		Invocation inv = new Invocation(target.getClass(), method, args);
		InterceptorChain chain = new InterceptorChain(target, inv,
				adaptor.getInterceptors());
		try {
			return chain.doNext();
		} catch (Throwable e) {
			ExceptionHandler eh = adaptor.getExceptionHandler();
			if (eh != null) {
				return eh.handle(inv, e);
			} else {
				// With no handler, the original throwable propagates unchanged to the proxy's
				// caller.
				throw e;
			}
		}

	}

}
