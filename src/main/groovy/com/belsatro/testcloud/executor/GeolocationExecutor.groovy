/*
 * Declares setting a mobile device's geolocation from latitude, longitude and altitude.
 */
package com.belsatro.testcloud.executor

public interface GeolocationExecutor {

	public void setMobileGeoLocation(double latitude, double longitude, double altitude)
}
