/*
 * Unchecked exception signalling that an RPC server could not start; StatusHelper throws it, with
 * the IOException as cause, when the runtime file can't be written.
 */
package com.taldabex.rpc.container.exception;

public class RpcServerStartException extends RuntimeException {


	private static final long serialVersionUID = 4539067540435891574L;


	public RpcServerStartException() {
		super();
	}

	public RpcServerStartException(String message, Throwable cause) {
		super(message, cause);
	}

	public RpcServerStartException(String message) {
		super(message);
	}

	public RpcServerStartException(Throwable cause) {
		super(cause);
	}

	
}
