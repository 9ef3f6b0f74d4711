/*
 * Turns a query-autocomplete JSON reply into a list of maps, one per prediction in reply order,
 * each holding only the "description" and "place_id" strings.
 */
package itc.google.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads a query-autocomplete reply into one map per prediction: description and place_id. */
public class PlaceAutoCompleteJSONParser {
	/**
	 * A reply with no "predictions" array gives an empty list, not an error; a prediction lacking
	 * either key makes getString throw, so the whole parse fails rather than skipping that entry.
	 */
	public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
		List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
		JSONArray predictions = jObject.optJSONArray("predictions");
		for (int i = 0; predictions != null && i < predictions.length(); i++) {
			JSONObject prediction = predictions.getJSONObject(i);
			HashMap<String, String> place = new HashMap<String, String>();
			place.put("description", prediction.getString("description"));
			place.put("place_id", prediction.getString("place_id"));
			places.add(place);
		}
		return places;
	}
}
