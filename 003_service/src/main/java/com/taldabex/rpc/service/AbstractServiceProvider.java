/*
 * Base for service providers that keeps an ordered interceptor list and an optional exception
 * handler, exposed through InterceptorAdaptor, while subclasses supply init, provide and destroy.
 * Construction seeds the list with the default log interceptor, so it comes first.
 */
package com.taldabex.rpc.service;

import com.taldabex.rpc.service.interceptor.ExceptionHandler;
import com.taldabex.rpc.service.interceptor.ServiceInterceptor;
import com.taldabex.rpc.service.interceptor.impl.LogInterceptor;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractServiceProvider<T> implements ServiceProvider<T>, InterceptorAdaptor{
    private List<ServiceInterceptor> interceptors = new ArrayList<ServiceInterceptor>();
    private ExceptionHandler exceptionHandler;

    public abstract void init(ProviderConfig providerConfig);
    public abstract T provide();
    public abstract void destroy();

    public AbstractServiceProvider() {
        // This runs before subclass field initializers. An override that returns null leaves the
        // list empty, because addInterceptor ignores null.
        addInterceptor(getDefaultLogInterceptor());
    }

    protected LogInterceptor getDefaultLogInterceptor() {
        return new LogInterceptor();
    }

    public void addInterceptor(ServiceInterceptor interceptor) {
        if (interceptor != null) {
            this.interceptors.add(interceptor);
        }
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public List<ServiceInterceptor> getInterceptors() {
        // Returns the live list, so changes made through it affect this provider.
        return this.interceptors;
    }

    public ExceptionHandler getExceptionHandler() {
        return this.exceptionHandler;
    }
}
