/*
 * Unchecked exception for client setup failures, such as ConnectionFactory failing to resolve the
 * service id or Thrift client class, or ConnectionPool rejecting its sizes.
 */
package com.taldabex.rpc.client.exception;

public class RpcClientInitializationException extends RuntimeException {

	private static final long serialVersionUID = 3193729528488594009L;

	public RpcClientInitializationException() {
        super();
    }

    public RpcClientInitializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public RpcClientInitializationException(String message) {
        super(message);
    }

    public RpcClientInitializationException(Throwable cause) {
        super(cause);
    }
}
