/*
 * Checked exception that carries only a message string.
 */
package com.elbevan.sdk.exception;

public class CxException extends Exception {

    public CxException(String message) {
        super(message);
    }
}
