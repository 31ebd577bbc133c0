/*
 * Log4j layout that formats as usual, then replaces the first $r in the finished line with the
 * current thread's request id in brackets.
 */
package com.taldabex.rpc.service.support;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public class RequestIdPatternLayout extends PatternLayout {
    // 请求 Id
    private static final String PATTERN_TOKEN = "$r";
    private static final String MESSAGE_FMT = "[Request Id: %s]";

    public RequestIdPatternLayout() {
        super();
    }

    public RequestIdPatternLayout(String pattern) {
        super(pattern);
    }

    @Override
    public String format(LoggingEvent event) {
        // 给log添加requestid, 方便跟踪服务调用
        String result = super.format(event);
        String requestId = RequestIdHolder.getRequestId();
        String msg = "";
        int i = result.indexOf(PATTERN_TOKEN);
        if (i != -1) {
            if (requestId != null && !requestId.equals("")) {
                msg = String.format(MESSAGE_FMT, requestId);
            }
            // The backslash makes $ literal in the regex. With pattern "$r %m" and id 123 the line
            // reads "[Request Id: 123] hello"; with no id the token is removed, leaving " hello".
            result = result.replaceFirst("\\" + PATTERN_TOKEN, msg);
        }
        return result;
    }

}
