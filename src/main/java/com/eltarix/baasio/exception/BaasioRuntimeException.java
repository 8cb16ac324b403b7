package com.eltarix.baasio.exception;

/**
 * Baasio runtime exception.
 *
 */
public class BaasioRuntimeException extends RuntimeException {
    /**
     * Only the two-argument constructor is declared, so every throw site must supply both a
     * message and a cause.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new baasio runtime exception.
     *
     * @param detailMessage the detail message
     * @param throwable the throwable
     */
    public BaasioRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
