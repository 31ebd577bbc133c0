/*
 * Greets by putting the configured word before the name, rejecting null or empty names with
 * EmptyNameException, and adds two ints.
 */
package com.taldabex.rpc.example;

import com.taldabex.rpc.example.thrift.EmptyNameException;

public class GreetingServiceImpl implements GreetingService {
	private String greeting;

	public GreetingServiceImpl(String greeting) {
		this.greeting = greeting;
	}

	@Override
	public String hello(String name) throws EmptyNameException {
		if (name == null || name.isEmpty()) {
			throw new EmptyNameException("name can't be empty!");
		}
		// With greeting "A", hello("Bob") returns "A, Bob".
		return greeting + ", " + name;
	}

	@Override
	public int add(int a, int b) {
		// Plain int addition, so add(Integer.MAX_VALUE, 1) wraps to Integer.MIN_VALUE.
		return a + b;
	}
}
