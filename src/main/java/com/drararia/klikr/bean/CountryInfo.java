/*
 * Country and region names and codes, a status, and a query string.
 */
package com.drararia.klikr.bean;

public class CountryInfo
{
	public String country;
	public String countryCode;
	public String region;
	public String regionName;
	public String status;
	public String query;

}
