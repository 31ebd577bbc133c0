/*
 * Wraps a call: act around chain.doNext() and return its result.
 */
package com.taldabex.rpc.service.interceptor;

public interface ServiceInterceptor {
    Object round(Invocation inv, InterceptorChain chain) throws Throwable;
}
