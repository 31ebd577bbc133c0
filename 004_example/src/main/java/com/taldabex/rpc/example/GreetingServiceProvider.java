/*
 * Builds one GreetingServiceImpl in init, falling back to "Hello" when the init-param is absent,
 * and hands out that same instance from provide; destroy only logs.
 */
package com.taldabex.rpc.example;

import com.taldabex.rpc.service.AbstractServiceProvider;
import com.taldabex.rpc.service.ProviderConfig;

import org.apache.log4j.Logger;

/**
 * Provides the greeting service; the init-param "greeting" is the word it greets with.
 */
public class GreetingServiceProvider extends AbstractServiceProvider<GreetingService> {
	private static final Logger logger = Logger.getLogger(GreetingServiceProvider.class);
	/**
	 * Null until init runs; provide returns whatever init stored.
	 */
	private GreetingService service;

	@Override
	public void init(ProviderConfig providerConfig) {
		String greeting = providerConfig.getInitParam("greeting");
		// With no param set, hello("Ann") answers "Hello, Ann".
		service = new GreetingServiceImpl(greeting == null ? "Hello" : greeting);
		logger.info("greeting provider of " + providerConfig.getServiceId() + " inited on port " + providerConfig.getPort());
	}

	@Override
	public GreetingService provide() {
		return service;
	}

	@Override
	public void destroy() {
		logger.info("greeting provider destroyed");
	}
}
