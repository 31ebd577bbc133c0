package com.taldabex.rpc.base.exception;

/**
 * Unchecked failure to read or parse an XML config file.
 */
public class RpcXmlParseException extends RuntimeException {

	private static final long serialVersionUID = -2214839367563174781L;

	/**
	 * Unchecked, so config parsing failures reach callers without throws clauses.
	 */
	public RpcXmlParseException(String message) {
		super(message);
	}

	public RpcXmlParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
