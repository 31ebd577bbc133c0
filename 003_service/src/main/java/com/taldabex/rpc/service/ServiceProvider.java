/*
 * Lifecycle of a provided service: init with a config, provide the object, destroy.
 */
package com.taldabex.rpc.service;

public interface ServiceProvider<T> {
    void init(ProviderConfig providerConfig);
    T provide();
    void destroy();
}
