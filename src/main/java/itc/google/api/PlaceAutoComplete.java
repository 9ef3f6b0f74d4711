/*
 * Queries the Google Places web service for autocomplete predictions and place details, and hands
 * the parsed results to a registered PlaceAutoCompleteCallBack. Each request method builds a URL
 * with the stored key and sends it through HttpVolleyRequests, with this object as the listener
 * and a code that tags the request. callbackResponseReceived uses that code to route the reply
 * either to PlaceAutoCompleteJSONParser or to fromJson. setAutoCompleteCallBack must be called
 * before any reply arrives, because both reply paths call the callback without a null check.
 */
package itc.google.api;

import android.app.Activity;
import android.location.Address;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.HttpVolleyRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceAutoComplete implements CallbackResponseListener{

	/**
	 * API key added as the key query parameter on both request types; the constructor sets it.
	 */
	String key = "";
    private PlaceAutoCompleteCallBack _AutoCompleteCallBack;
    /**
     * Most recent prediction list; each autocomplete reply reassigns it.
     */
    List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>(); 
    
    public PlaceAutoComplete(String apiKey) {
		key = apiKey;
	}
    
    /**
     * Requests query-autocomplete predictions for the typed text, biased toward latlng with a
     * radius of 500. latlng must be non-null because its coordinates are read directly. The result
     * arrives later through callbackResponseReceived under code 39.
     */
    public void getAutocompletePredictions(String locaddress, LatLng latlng)
	{
	        Uri.Builder uriBuilder = new Uri.Builder();
	        uriBuilder.scheme("https")
	                  .authority("maps.googleapis.com")
	                  .appendPath("maps")
	                  .appendPath("api")
	                  .appendPath("place")
	                  .appendPath("queryautocomplete")
	                  .appendPath("json")
	                  .appendQueryParameter("input", locaddress)
	                  .appendQueryParameter("location", latlng.latitude+","+latlng.longitude)
	                  .appendQueryParameter("radius", "500")
	                  .appendQueryParameter("key", key);
	        
	        String myUrl = uriBuilder.build().toString();
	        // This object is the listener, so the reply comes back into callbackResponseReceived
	        // rather than to the caller.
	        HttpVolleyRequests mhttpRequest = new HttpVolleyRequests(BookingApplication.callerContext, this);
	        mhttpRequest.createRequestForPost(myUrl, 39, BookingApplication.callerContext, new HashMap<String,String>(), false, 3);
	}
	/**
	 * Fetches details for a place id. The reply is tagged 41 and ends in fromJson, which reports
	 * through onPlaceDetailResult.
	 */
	public void getPlaceDetail(String id)  { 
			Uri.Builder uriBuilder = new Uri.Builder();
			uriBuilder.scheme("https")
			          .authority("maps.googleapis.com")
			          .appendPath("maps")
			          .appendPath("api")
			          .appendPath("place")
			          .appendPath("details")
			          .appendPath("json")
			          .appendQueryParameter("placeid", id)
			          .appendQueryParameter("key", key);
	
			String myUrl = uriBuilder.build().toString();
			HttpVolleyRequests mhttpRequest = new HttpVolleyRequests(BookingApplication.callerContext, this);
	        mhttpRequest.createRequestForPost(myUrl, 41, BookingApplication.callerContext, new HashMap<String,String>(), false, 3);
	}
	
	public void setAutoCompleteCallBack(PlaceAutoCompleteCallBack _callBack){
		_AutoCompleteCallBack = _callBack;
	}
	/**
	 * Routes each reply by the code given when its request was made: 39 parses predictions for
	 * onAutoCompletePredictionsResult, and 41 builds an Address. Any other code is ignored.
	 */
	@Override
	public void callbackResponseReceived(int servicecode, Activity callerActivity,
			JSONObject responseJson, List<Address> addressesGeocoded, boolean isNew) throws JSONException {
		switch (servicecode) {
		case 39:
			PlaceAutoCompleteJSONParser placeJsonParser = new PlaceAutoCompleteJSONParser();
			places = placeJsonParser.parse(responseJson);
			_AutoCompleteCallBack.onAutoCompletePredictionsResult ( places );
			break;
		case 41:
			fromJson(responseJson);
			break;
		default : 
			break;
		}
	}

	// Builds an Address from a place details response and passes it to the callback.
	private void fromJson(JSONObject result) {
		String streetNo = "", route = "", locality = "", administrativeArea = "", subAdministrativeArea = "", postalCode = "",
				neighborhood = "", country = "", subLocality = "";
		double lat = 00.00, lng = 00.00;
		Address addr = new Address(Locale.US);
		boolean bFoundStreet = false;
		try {
			// A missing status key throws, and the outer handler catches it, so no callback fires.
			// A status other than OK reports null.
			if (result.getString("status").equalsIgnoreCase("OK")) {
				// Fetch address details
				try {
					JSONArray resultArray = result.getJSONObject("result")
							.getJSONArray("address_components");
					for (int count = 0; count < resultArray.length(); count++) {
						JSONObject subObject = resultArray.getJSONObject(count);
						// types is read as the JSON text of its array, so each contains test is a
						// substring match: "street" is true for street_number or street_address,
						// and a sublocality type text also contains "locality".
						if (subObject.has("types")) {
							if(subObject.getString("types").contains("street"))
								bFoundStreet = true;
							// Branches are tried in order, and most fill a field only while it is
							// empty, so the first matching component wins; locality has no such
							// check and keeps the last match. administrative_area_level_2 fills
							// locality while locality is still empty and reaches
							// subAdministrativeArea only after locality is set. Country takes
							// short_name rather than long_name.
							if(subObject.getString("types").contains("street_number"))
								streetNo = subObject.getString("long_name");
							else if(streetNo.equalsIgnoreCase("")&&subObject.getString("types").contains("premise"))
								streetNo = subObject.getString("long_name");
							else if(route.equalsIgnoreCase("")&&subObject.getString("types").contains("route"))
								route = subObject.getString("long_name");
							else if(neighborhood.equalsIgnoreCase("")&&subObject.getString("types").contains("neighborhood"))
								neighborhood = subObject.getString("long_name");
							else if(subLocality.equalsIgnoreCase("")&&subObject.getString("types").contains("sublocality"))
								subLocality = subObject.getString("long_name");
							else if(subObject.getString("types").contains("locality"))
									locality = subObject.getString("long_name");
							else if (locality.equalsIgnoreCase("")&&subObject.getString("types").contains("administrative_area_level_2"))
								locality = subObject.getString("long_name");
							else if(postalCode.equalsIgnoreCase("")&&subObject.getString("types").contains("postal_code"))
									postalCode = subObject.getString("long_name");
							else if(country.equalsIgnoreCase("")&&subObject.getString("types").contains("country"))
								country = subObject.getString("short_name");
							else if(administrativeArea.equalsIgnoreCase("")&&subObject.getString("types").contains("administrative_area_level_1"))
								administrativeArea = subObject.getString("long_name");
							else if(subAdministrativeArea.equalsIgnoreCase("")&&subObject.getString("types").contains("administrative_area_level_2"))
								subAdministrativeArea = subObject.getString("long_name");
						}
					}
					// The address line is normally the first comma-separated part of
					// formatted_address, so "12 High St, Town" gives "12 High St". If no component
					// type contained "street" and the text does not start with digits, spaces and
					// a capital letter, the full text is kept with that part appended: "Airport,
					// Town" gives "Airport, Town - Airport".
					String formatedAddress = result.getJSONObject("result").getString("formatted_address");  
					if(!bFoundStreet && !formatedAddress.matches("^[0-9]+[ ]+[A-Z].+$")){
						// No street details available: append the first part of the formatted address
						addr.setAddressLine(0, formatedAddress+" - "+formatedAddress.split(",")[0]);					
					} else
							addr.setAddressLine(0, formatedAddress.split(",")[0]);  
					lat	= Double.parseDouble (result.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getString("lat"));
					lng	= Double.parseDouble(result.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getString("lng"));
					addr.setSubLocality(subLocality);
					addr.setAdminArea(administrativeArea);
					addr.setLocality(locality);
					addr.setCountryCode(country);
					addr.setPostalCode(postalCode);
					addr.setSubAdminArea(subAdministrativeArea);
					addr.setLongitude(lng);
					addr.setLatitude(lat);
					_AutoCompleteCallBack.onPlaceDetailResult (addr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// address not found
				_AutoCompleteCallBack.onPlaceDetailResult (null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Receives the results of both request types; onPlaceDetailResult gets null when the details
	 * status is not OK.
	 */
	public interface PlaceAutoCompleteCallBack {
		void onAutoCompletePredictionsResult(List<HashMap<String,String>> places_list);
		void onPlaceDetailResult (Address pAddress) throws JSONException;
	}
}
