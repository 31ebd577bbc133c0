/*
 * Checks that RequestIdPatternLayout replaces the $r token with "[Request Id: …]" when the thread
 * has a request id, and with nothing when it has none.
 */
package com.taldabex.rpc.service.support;

import static org.junit.Assert.assertEquals;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Test;

public class RequestIdPatternLayoutTest {
	private final LoggingEvent event = new LoggingEvent(Logger.class.getName(), Logger.getLogger("test"), Level.INFO,
			"called", null);

	@After
	public void clearId() {
		// Clears the thread's id so it cannot leak into the next test run on the same thread.
		RequestIdHolder.clear();
	}

	@Test
	public void putsRequestIdWhereTokenStands() {
		RequestIdHolder.setRequestId("42");
		assertEquals("called [Request Id: 42]\n", new RequestIdPatternLayout("%m $r%n").format(event));
	}

	@Test
	public void removesTokenWithoutRequestId() {
		assertEquals("called \n", new RequestIdPatternLayout("%m $r%n").format(event));
	}
}
