package com.sollavo.crazyad.lbs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * LBS云存储中的一个位置点（poi）
 */
public class PoiModel extends BaseModel<PoiModel> {

	private String title;
	private String address;
	/** [经度, 纬度] */
	private double[] location;

	/**
	 * Reads the array under key (e.g. "pois") of an LBS cloud answer, as BaseModel's mType.
	 */
	public static List<PoiModel> getModelListByJson(String key, JSONObject json) throws JSONException {
		return g.fromJson(json.getJSONArray(key).toString(), new PoiModel().mType);
	}

	public double[] getLocation() {
		return location;
	}

	public String getTitle() {
		return title;
	}

	public String getAdderss() {
		return address;
	}
}
