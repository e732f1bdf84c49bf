/*
 * Builds an index of cab types by country and city: a country list, a map from each country to its
 * city list, and a map from the key country + "#" + city to that city's cab types. Entries go in
 * through addCityCountryCab. The getters return the live collections, not copies.
 */
package com.CalreVik.driver.fare;

import com.CalreVik.driver.entity.CabType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityCabs implements Serializable {
	List<String> countries = new ArrayList<String>();
	HashMap<String, List<String>> cities = new HashMap<String, List<String>>();
	HashMap<String, List<CabType>> cabTypes = new HashMap<String, List<CabType>>();

	public void addCabTypes(String country, String city, CabType cabType) {
		// getCabTypes(country, city) builds the same composite key, so "IN" and "Pune" give
		// "IN#Pune". Cab types are not de-duplicated, so adding the same one twice lists it twice.
		List<CabType> cabTypeList = cabTypes.get(country + "#" + city);
		if (cabTypeList == null) {
			cabTypeList = new ArrayList<CabType>();
			cabTypes.put(country + "#" + city, cabTypeList);
		}
		cabTypeList.add(cabType);
	}

	public void addCity(String country, String city) {
		List<String> cities = this.cities.get(country);
		if (cities == null) {
			cities = new ArrayList<String>();
			this.cities.put(country, cities);
		}
		// Cities stay unique within each country, compared with String equals.
		if (!cities.contains(city))
			cities.add(city);
	}

	public void addCityCountryCab(String country, String city, CabType cabType) {
		this.addCountry(country);
		this.addCity(country, city);
		this.addCabTypes(country, city, cabType);
	}

	public void addCountry(String country) {
		if (!countries.contains(country))
			countries.add(country);
	}

	public HashMap<String, List<CabType>> getCabTypes() {
		return cabTypes;
	}

	public HashMap<String, List<String>> getCities() {
		return cities;
	}

	/**
	 * Returns null for a country that was never added.
	 */
	public List<String> getCityList(String country) {
		return cities.get(country);
	}

	public List<String> getCountries() {
		return countries;
	}

	public void setCabTypes(HashMap<String, List<CabType>> cabTypes) {
		this.cabTypes = cabTypes;
	}

	public void setCities(HashMap<String, List<String>> cities) {
		this.cities = cities;
	}

	public void setCountries(List<String> countries) {
		this.countries = countries;
	}

	public List<CabType> getCabTypes(String country, String city) {
		return cabTypes.get(country + "#" + city);
	}

}
