package com.taldabex.rpc.client.exception;

/**
 * Unchecked failure of a remote call; the base of RpcClientTransportException, which makeObject
 * raises when no host could be opened.
 */
public class RpcClientCallException extends RuntimeException {

	private static final long serialVersionUID = 3193729528488594009L;

	public RpcClientCallException() {
        super();
    }

    public RpcClientCallException(String message, Throwable cause) {
        super(message, cause);
    }

    public RpcClientCallException(String message) {
        super(message);
    }

    public RpcClientCallException(Throwable cause) {
        super(cause);
    }
}
