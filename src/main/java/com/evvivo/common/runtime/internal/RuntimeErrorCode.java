package com.evvivo.common.runtime.internal;

public enum RuntimeErrorCode {
	UnableToGetWindowServiceFromContext;

	/**
	 * The code is the ordinal plus 1000, so UnableToGetWindowServiceFromContext gives 1000.
	 * Reordering the constants changes their codes.
	 */
	final int getErrorCode() {
		return ordinal() + 1000;
	}

	public static final String PACKAGE_NAME = "com.evvivo.runtime.android";
}
