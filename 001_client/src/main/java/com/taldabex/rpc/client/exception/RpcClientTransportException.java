/*
 * Unchecked subtype of RpcClientCallException that ConnectionFactory.makeObject throws when
 * neither a zookeeper host nor the default host could be opened.
 */
package com.taldabex.rpc.client.exception;

public class RpcClientTransportException extends RpcClientCallException {

	private static final long serialVersionUID = -6044562880444586132L;

	public RpcClientTransportException() {
        super();
    }

    public RpcClientTransportException(String message, Throwable cause) {
        super(message, cause);
    }

    public RpcClientTransportException(String message) {
        super(message);
    }

    public RpcClientTransportException(Throwable cause) {
        super(cause);
    }
}
