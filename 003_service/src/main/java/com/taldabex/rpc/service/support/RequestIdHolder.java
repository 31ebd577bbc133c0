/*
 * Per-thread request id store, set by LogInterceptor and read by RequestIdPatternLayout.
 */
package com.taldabex.rpc.service.support;

public class RequestIdHolder {
    private static ThreadLocal<String> currentRequestId = new ThreadLocal<String>();

    public static void setRequestId(String requestId) {
        // Null is ignored rather than clearing the id; clear() removes it.
        if (requestId != null) {
            currentRequestId.set(requestId);
        }
    }

    public static String getRequestId() {
        String requestId = currentRequestId.get();
        return requestId == null ? "" : requestId;
    }

    public static void clear() {
        currentRequestId.remove();
    }
}
