/*
 * Carries a file-system failure as an Error kind plus the absolute path involved, and builds a
 * message from both.
 */
package com.melsato.analysis;

import java.io.File;

public class ProjectFileSystemException extends Exception {

	/**
	 * Each constant holds a code, a type name and message text; all but OK share the code ERR.
	 */
	public static enum Error {
		WRITE("ERR", "WRITE", "Cannot write to file"),
		READ("ERR", "READ", "Cannot read from file"),
		CREATE("ERR", "CREATE", "Cannot create file"),
		NOTEXISTS("ERR", "NOTEXISTS", "File does not exist:"),
		DUPLICATE("ERR", "DUPLICATE", "File already exists:"),
		NOSPACE("ERR", "NOSPACE", "Insufficient disk space to write to file"),
		OK("OK", "OK", "File operation succeeded on");
	
		private String errorCodeString;
		private String errorTypeString;
		private String errorMessage;
		private Error(String errorCodeString, String errorTypeString, String errorMessage) {
			this.errorCodeString = errorCodeString;
			this.errorTypeString = errorTypeString;
			this.errorMessage = errorMessage;
		}
		
		/**
		 * Searches every constant by type name, whichever constant it is called on, and returns
		 * null when none matches.
		 */
		public Error getErrorType(String errorTypeString) {
			for (Error err : values()) {
				if (err.errorTypeString.equals(errorTypeString)) {
					return err;
				}
			}
			return null;
		}
		
		public String getErrorCodeString() {
			return errorCodeString;
		}
		public String getErrorTypeString() {
			return errorTypeString;
		}
		public String getErrorMessage() {
			return errorMessage;
		}
		/**
		 * Joins message and path with one space, e.g. CREATE with /data/p gives "Cannot create
		 * file /data/p".
		 */
		public String getErrorMessage(String file) {
			return errorMessage + " " + file;
		}
		/**
		 * True only for OK, the single constant whose code is OK.
		 */
		public boolean isOK() {
			return errorCodeString.equals(OK.errorCodeString);
		}
	}
	
	private Error error;
	private String errorFile;
	
	public ProjectFileSystemException(Error error, String errorFile) {
		this.error = error;
		this.errorFile = errorFile;
	}
	public ProjectFileSystemException(Error error, File errorFile) {
		this (error, errorFile.getAbsolutePath());
	}
	public Error getError() {
		return error;
	}
	public String getErrorFile() {
		return errorFile;
	}
	public boolean isOK() {
		return error.isOK();
	}
	public String getErrorMessage() {
		return error.getErrorMessage(errorFile);
	}
}
