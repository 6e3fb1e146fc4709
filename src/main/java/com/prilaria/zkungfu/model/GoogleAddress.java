/*
 * Holds one map search result: name, address text, longitude, latitude and a distance already
 * formatted as text.
 */
package com.prilaria.zkungfu.model;

/**
 * One place from the map search: name, address, coordinates and distance text, filled by
 * GoogleMapProvider.
 */
public class GoogleAddress {

	private String name;
	private String location;
	private double longitude;
	private double latitude;
	/**
	 * Kept as display text rather than a number, so no unit is fixed here.
	 */
	private String distance;

	public void setName(String name) {
		this.name = name;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

}
