package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address, its parts and the POIs
 * of a point.
 */
public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String city;
		public String street;
	}

	String mAddress;
	AddressComponent mAddressDetail;
	LatLng mLocation;
	List<PoiInfo> mPoiList;

	public String getAddress() {
		return mAddress;
	}

	public AddressComponent getAddressDetail() {
		return mAddressDetail;
	}

	public LatLng getLocation() {
		return mLocation;
	}

	public List<PoiInfo> getPoiList() {
		return mPoiList;
	}
}
