package com.taldabex.rpc.service.interceptor;

/**
 * Handler for exceptions thrown by an invoked service method.
 */
public interface ExceptionHandler {
    /**
     * 异常处理
     * @param inv 基本调用信息
     * @param ex 抛出的异常
     * @return 需要包装成指定的返回值时可设置该返回值
     * @throws Throwable 需要继续抛出的异常
     */
    Object handle(Invocation inv, Throwable ex) throws Throwable;
}
