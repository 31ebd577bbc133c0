/*
 * Runs one service call through a list of interceptors; each receives this chain and calls doNext
 * to pass control on. The shared iterator advances once per call, and when the list is used up the
 * target method runs reflectively.
 */
package com.taldabex.rpc.service.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

public class InterceptorChain {
    private Invocation inv;
    private Object serviceImpl;
    private Iterator<ServiceInterceptor> it;

    public InterceptorChain(Object serviceImpl, Invocation inv, List<ServiceInterceptor> interceptorList) {
        this.serviceImpl = serviceImpl;
        this.inv = inv;
        if (interceptorList != null && !interceptorList.isEmpty()) {
            it = interceptorList.iterator();
        }
    }

    public Object doNext() throws Throwable {
        // With no interceptors, or after the last one, the real method runs. An interceptor that
        // never calls doNext skips it.
        if (it == null || !it.hasNext()) {
            try {
                return inv.getMethod().invoke(serviceImpl, inv.getParameters());
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so interceptors see the service's own exception.
                throw e.getCause();
            }
        }
        ServiceInterceptor interceptor = it.next();
        return interceptor.round(inv, this);
    }
}
