/*
 * Checked wrapper that ZKService throws when registering or cancelling fails, keeping the cause.
 */
package com.taldabex.naming.zookeeper.exception;

/**
 * A ZooKeeper operation failed.
 */
public class ZookeeperException extends Exception {

	private static final long serialVersionUID = 6418220815254474409L;

	public ZookeeperException(String message, Throwable cause) {
		super(message, cause);
	}
}
