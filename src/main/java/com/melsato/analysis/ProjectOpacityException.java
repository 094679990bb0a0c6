/*
 * Unchecked exception that carries no message or cause.
 */
package com.melsato.analysis;

public class ProjectOpacityException extends RuntimeException {

	public ProjectOpacityException() {
		super();
	}

}
