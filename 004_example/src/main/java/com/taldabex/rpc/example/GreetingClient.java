package com.taldabex.rpc.example;

import com.taldabex.rpc.client.core.ClientFactory;
import com.taldabex.rpc.client.exception.RpcClientCallException;
import com.taldabex.rpc.example.thrift.EmptyNameException;

import java.util.Arrays;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Calls the greeting service and prints the results:
 * 
 * <pre>
 * GreetingClient [spring] name a b
 * </pre>
 * 
 * The proxy comes from ClientFactory, registered from the default classpath:rpc-client.xml, or with
 * "spring" from the RpcClientRegisterBean of greeting-client.xml.
 */
public class GreetingClient {

	public static void main(String[] args) throws Exception {
		boolean useSpring = args.length > 0 && "spring".equals(args[0]);
		if (useSpring) {
			// Drops the flag so name, a and b sit at the same positions either way.
			args = Arrays.copyOfRange(args, 1, args.length);
		}
		if (args.length < 3) {
			System.out.println("usage: GreetingClient [spring] name a b");
			return;
		}
		ClassPathXmlApplicationContext context = null;
		GreetingService service;
		if (useSpring) {
			context = new ClassPathXmlApplicationContext("greeting-client.xml");
			service = context.getBean(GreetingService.class);
		} else {
			// The cast picks the String overload; null means the default classpath:rpc-client.xml.
			ClientFactory.register((String) null);
			service = ClientFactory.getClient(GreetingService.class);
		}
		try {
			System.out.println("hello(" + args[0] + ") = " + service.hello(args[0]));
		} catch (RpcClientCallException e) {
			// the service's declared exception arrives as the cause
			if (!(e.getCause() instanceof EmptyNameException)) {
				// Only EmptyNameException is printed; every other failure propagates.
				throw e;
			}
			System.out.println("hello(" + args[0] + ") failed: " + e.getCause());
		}
		// add still runs after a failed hello; a non-numeric a or b throws NumberFormatException
		// here.
		int a = Integer.parseInt(args[1]);
		int b = Integer.parseInt(args[2]);
		System.out.println("add(" + a + ", " + b + ") = " + service.add(a, b));
		// Only the Spring path has a context to close.
		if (context != null) {
			context.close();
		}
	}
}
