package net.dravevan.business.licensing;

/**
 * <h1>License key state</h1>
 */
public enum LicenseKeyState {

	/**
	 * License key is valid and can be used for licensing operation (refresh, sync, add device,...)
	 */
	OK,
	/**
	 * License key is valid but license usage exceeds maximum allowed amount
	 */
	USAGE_EXCEEDED,
	/**
	 * License key is invalid or not found on the licensing server
	 */
	DENIED;
}
