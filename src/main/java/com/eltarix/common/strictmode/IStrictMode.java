package com.eltarix.common.strictmode;

/**
 * Implementations are chosen by API level in
 * PlatformSpecificImplementationFactory.getStrictMode().
 */
public interface IStrictMode {

	public void enableStrictMode();

}
