/*
 * Turns a place-autocomplete JSON reply into a list of string maps. parsePredictions takes the
 * "predictions" array, parsePredictionArray walks it, and parsePrediction turns each element into
 * a map with the keys "description", "_id" and "reference".
 */
package com.dorsaza.cash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacePredictionParser {

	private List<HashMap<String, String>> parsePredictionArray(
			JSONArray jsonArray) {

		int count = jsonArray.length();
	
		List<HashMap<String, String>> predictionList = new ArrayList<HashMap<String, String>>();
		
		for (int i = 0; i < count; i++) {
			try {
				// An element whose lookup throws JSONException is logged and skipped, so the list
				// can be shorter than the array.
				predictionList.add(parsePrediction((JSONObject) jsonArray.get(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return predictionList;
	}

	private HashMap<String, String> parsePrediction(JSONObject jsonObject) {
		
		// The puts run only after all three getString calls succeed, so an element missing any key
		// yields an empty map, which is still added to the list.
		HashMap<String, String> prediction = new HashMap<String, String>();
	
		try {
			String description = jsonObject.getString("description");
			String id = jsonObject.getString("id");
			String reference = jsonObject.getString("reference");
	
			prediction.put("description", description);
			// The JSON "id" field is stored under "_id", so readers of the map must use that key.
			prediction.put("_id", id);
			prediction.put("reference", reference);
	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return prediction;
	}
	
	public List<HashMap<String, String>> parsePredictions(JSONObject jObject){

		JSONArray jPredictions = null;
		try {	
			jPredictions = jObject.getJSONArray("predictions");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return parsePredictionArray(jPredictions);
	}
}
