/*
 * Tags each intercepted call with a per-thread request id and logs the target class, method and
 * arguments at info level. It then continues the chain and clears the id whether the call returns
 * or throws.
 */
package com.taldabex.rpc.service.interceptor.impl;

import com.taldabex.rpc.service.interceptor.InterceptorChain;
import com.taldabex.rpc.service.interceptor.Invocation;
import com.taldabex.rpc.service.interceptor.ServiceInterceptor;
import com.taldabex.rpc.service.support.RequestIdHolder;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class LogInterceptor implements ServiceInterceptor {
    protected static final Logger logger = Logger.getLogger(LogInterceptor.class);
    public LogInterceptor() {
        super();
    }
    public Object round(Invocation inv, InterceptorChain chain) throws Throwable {
        String nanoToken = String.valueOf(System.nanoTime() % 1000000);
        // Drops the first four digits of the millisecond time. The nano part is not zero-padded,
        // so ids vary in length; a nano token of 42 adds just two digits.
        String msToken = String.valueOf(System.currentTimeMillis()).substring(4);
        String requestId = msToken + nanoToken;
        RequestIdHolder.setRequestId(requestId);
        doLog(inv);
        try {
            return chain.doNext();
        } finally {
            // Clearing in finally keeps a reused thread from carrying this id into later log
            // lines.
            RequestIdHolder.clear();
        }
    }

    protected void doLog(Invocation inv) {
        logger.info(String.format("RPC invoke: %s.%s() | Parameters: %s", inv.getTargetServiceClass().getSimpleName(), inv.getMethod().getName(), Arrays.toString(inv.getParameters())));
    }

}
