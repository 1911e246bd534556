/*
 * Turns a JSON array of parks into a List<Park> with Gson.
 */
package com.melsavia.parcparcours.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsavia.parcparcours.model.Park;

import java.lang.reflect.Type;
import java.util.List;

public class ParkListParser {
	/**
	 * The anonymous TypeToken subclass keeps the generic List<Park> type, which erasure would
	 * otherwise lose.
	 */
	public final static Type TYPE_PARK_LIST = new TypeToken<List<Park>>() {
	}.getType();

	public List<Park> parse(String parkListJson) {
		Gson gson = new Gson();
		return gson.fromJson(parkListJson, TYPE_PARK_LIST);
	}
}
