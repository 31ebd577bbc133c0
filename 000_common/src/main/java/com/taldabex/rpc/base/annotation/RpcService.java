package com.taldabex.rpc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service interface; the value is the service id it is served and discovered under.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RpcService {
	/**
	 * RUNTIME retention keeps this value readable by reflection while the program runs.
	 */
	String value();
}
