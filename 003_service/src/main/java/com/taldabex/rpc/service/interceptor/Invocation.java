/*
 * Describes one intercepted call: the target service class, the reflected method with its
 * arguments and return type. It also carries a per-call attribute map that interceptors can use to
 * share values along one chain.
 */
package com.taldabex.rpc.service.interceptor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Invocation {
    private Method method;
    private Object[] parameters;
    private Class<?> returnType;
    private Class<?> targetServiceClass;

    private Map<String, Object> attributes = new HashMap<String, Object>();

    public Invocation(Class<?> targetServiceClass, Method method, Object[] parameters) {
        this.method = method;
        // The array is kept as given, and InterceptorChain passes it unchanged to Method.invoke.
        this.parameters = parameters;
        // The return type is read once here, so a null method fails at construction.
        this.returnType = method.getReturnType();
        this.targetServiceClass = targetServiceClass;
    }

    public void setAttribute(String key, Object value) {
        this.attributes.put(key, value);
    }

    public Object getAttribute(String key) {
        return this.attributes.get(key);
    }

    public Method getMethod() {
        return this.method;
    }

    public Object[] getParameters() {
        return this.parameters;
    }

    public Class<?> getTargetServiceClass() {
        return this.targetServiceClass;
    }

    public Class<?> getReturnType() {
        return this.returnType;
    }

}
