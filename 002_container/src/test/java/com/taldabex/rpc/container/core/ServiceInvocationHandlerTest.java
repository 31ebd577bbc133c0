/*
 * Drives ServiceInvocationHandler through a JDK dynamic proxy over a lambda target, with a
 * provider set up with interceptors or an exception handler. One test records the order in which
 * interceptors and target run. It also checks that a request id exists during the call and is
 * empty after it. The other shows an exception passing through unchanged, turned into a return
 * value by a handler, or replaced by one the handler throws.
 */
package com.taldabex.rpc.container.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.taldabex.rpc.service.AbstractServiceProvider;
import com.taldabex.rpc.service.ProviderConfig;
import com.taldabex.rpc.service.support.RequestIdHolder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ServiceInvocationHandlerTest {

	public interface Echo {
		String echo(String text) throws Exception;
	}

	/**
	 * Minimal provider: only its interceptors and exception handler matter, since the handler is
	 * given the target directly.
	 */
	private static class EchoProvider extends AbstractServiceProvider<Echo> {
		public void init(ProviderConfig providerConfig) {
		}

		public Echo provide() {
			return null;
		}

		public void destroy() {
		}
	}

	private static Echo proxy(Echo target, EchoProvider provider) {
		// Every call on the proxy goes to the handler, which runs the provider's interceptors
		// before reaching target.
		return (Echo) Proxy.newProxyInstance(Echo.class.getClassLoader(), new Class<?>[] { Echo.class },
				new ServiceInvocationHandler(target, provider));
	}

	@Test
	public void interceptorsRunInOrderAroundTheCallAfterTheLogInterceptor() throws Exception {
		final List<String> calls = new ArrayList<String>();
		EchoProvider provider = new EchoProvider();
		provider.addInterceptor((inv, chain) -> {
			// the log interceptor ran before: the call has its request id
			calls.add("first " + !RequestIdHolder.getRequestId().isEmpty());
			// doNext runs the next interceptor, or the target at the end of the chain, and returns
			// its result.
			Object result = chain.doNext();
			calls.add("first done");
			return result;
		});
		provider.addInterceptor((inv, chain) -> {
			calls.add("second " + inv.getMethod().getName());
			return chain.doNext();
		});

		assertEquals("hi", proxy(text -> {
			calls.add("call " + text);
			return text;
		}, provider).echo("hi"));
		// Interceptors nest in the order added: first enters, second enters, the target runs, then
		// first finishes.
		assertEquals(Arrays.asList("first true", "second echo", "call hi", "first done"), calls);
		// The request id is empty again once the call returns.
		assertEquals("", RequestIdHolder.getRequestId());
	}

	@Test
	public void exceptionHandlerTurnsExceptionIntoResultOrAnother() throws Exception {
		EchoProvider provider = new EchoProvider();
		Echo failing = text -> {
			throw new IllegalStateException(text);
		};
		try {
			proxy(failing, provider).echo("boom");
			fail();
		} catch (IllegalStateException e) {
			// With no handler set, the target's exception reaches the caller as itself, not
			// wrapped.
			assertEquals("boom", e.getMessage());
		}

		provider.setExceptionHandler((inv, ex) -> "handled " + ex.getMessage());
		assertEquals("handled boom", proxy(failing, provider).echo("boom"));

		final UnsupportedOperationException other = new UnsupportedOperationException();
		provider.setExceptionHandler((inv, ex) -> {
			// A handler that throws replaces the original exception, and the caller receives that
			// very instance.
			throw other;
		});
		try {
			proxy(failing, provider).echo("boom");
			fail();
		} catch (UnsupportedOperationException e) {
			assertSame(other, e);
		}
	}
}
