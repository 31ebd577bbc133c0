/*
 * Read access to the interceptors and exception handler a service provider holds.
 */
package com.taldabex.rpc.service;

import com.taldabex.rpc.service.interceptor.ExceptionHandler;
import com.taldabex.rpc.service.interceptor.ServiceInterceptor;

import java.util.List;

public interface InterceptorAdaptor {
    List<ServiceInterceptor> getInterceptors();

    ExceptionHandler getExceptionHandler();
}
