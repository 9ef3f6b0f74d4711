/*
 * Turns a latitude and longitude into an Address by calling the Google Geocoding web service, and
 * passes the Address to a registered ReverseGeoCodeCallBack. performReverseGeoCode sends the
 * request through HttpVolleyRequests with a lambda listener. That listener stores the queried
 * coordinates in the lat and lng fields, then forwards the reply to callbackResponseReceived. Only
 * a reply whose status is OK continues to fromJson. fromJson assembles the address fields and a
 * one-line address from the results, then invokes the callback, which must already be set.
 */
package itc.google.api;

import android.app.Activity;
import android.location.Address;
import android.net.Uri;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.HttpVolleyRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReverseGeoCode implements CallbackResponseListener {
	String key = "";
	private ReverseGeoCodeCallBack _onReverseGeoCodeCompleted;
	private String REVERSE_GEOCODING_URL = "https://maps.googleapis.com/maps/api/geocode/json?latlng=";
	List<Address> currAddressList;
	/**
	 * Coordinates of the request whose reply is being handled. The listener lambda writes them
	 * just before fromJson copies them onto the Address.
	 */
	private double lat, lng;
	public ReverseGeoCode(String apiKey) {
		key = apiKey;
		currAddressList = new ArrayList<Address>();
	}
	public void performReverseGeoCode(double mLatitude, double mLongitude) {
		// These coordinates are the ones set on the Address, not values from the response. They are
		// set when this call's reply arrives, so overlapping calls each keep their own.
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("https")
		          .authority("maps.googleapis.com")
		          .appendPath("maps")
		          .appendPath("api")
		          .appendPath("geocode")
		          .appendPath("json")
		          .appendQueryParameter("latlng", (mLatitude+","+mLongitude))
		          .appendQueryParameter("key", key);
		String myUrl = uriBuilder.build().toString();
		HttpVolleyRequests mhttpRequest = new HttpVolleyRequests(BookingApplication.callerContext,
				(servicecode, callerActivity, responseJson, addressesGeocoded, isNew) -> {
					lat = mLatitude;lng = mLongitude;
					callbackResponseReceived(servicecode, callerActivity, responseJson, addressesGeocoded, isNew);
				});
        // Code 42 is the value callbackResponseReceived checks before it accepts the reply.
        mhttpRequest.createRequestForPost(myUrl, 42, BookingApplication.callerContext, new HashMap<String,String>(), false, 3);
	}
	public void setReverseGeoCodeCallBack(ReverseGeoCodeCallBack _callBack){
		_onReverseGeoCodeCompleted = _callBack;
	}
	public void fromJson(JSONArray result) {
		int iTotal = result.length();
		String streetNo = "", route = "", locality = "", administrativeArea = "", subAdministrativeArea = "", postalCode = "",
				neighborhood = "", country = "", subLocality = "";
		Address addr=new Address(Locale.US);
		for (int count = 0; count < iTotal; count++) {
			// A failure while reading one result is printed, and the loop moves on to the next
			// result; the callback still fires afterwards.
			try {
	    		JSONObject obj = result.getJSONObject(count);
            	int len = obj.length();
            	for (int i = 0; i < len; i++) {
            		JSONArray resultArray=obj.getJSONArray("address_components");
            	    for (int rCount = 0; rCount < resultArray.length(); rCount++) {
	    				JSONObject currObject = result.getJSONObject(0)
	    						.getJSONArray("address_components")
	    						.getJSONObject(rCount);
	    				if (currObject.has("types")) {
	    					JSONArray typesArray = currObject.getJSONArray("types");
							// Each type string of a component is tested separately, with exact
							// case-insensitive matches. Most branches fill a field only while it
							// is empty, so the first component wins, but locality keeps the last
							// match. administrative_area_level_2 goes to locality while locality
							// is empty, so subAdministrativeArea is filled only after a locality
							// has been seen. Country keeps short_name.
							for (int typeCount = 0; typeCount < typesArray.length(); typeCount++) {
								String type = typesArray.getString(typeCount);
								if(type.equalsIgnoreCase("street_number"))
									streetNo = currObject.getString("long_name");
								else if(streetNo.equalsIgnoreCase("")&&type.equalsIgnoreCase("premise"))
									streetNo = currObject.getString("long_name");
								else if(route.equalsIgnoreCase("")&&type.equalsIgnoreCase("route"))
									route = currObject.getString("long_name");
								else if(neighborhood.equalsIgnoreCase("")&&type.equalsIgnoreCase("neighborhood"))
									neighborhood = currObject.getString("long_name");
								else if(subLocality.equalsIgnoreCase("")&&type.equalsIgnoreCase("sublocality"))
									subLocality = currObject.getString("long_name");
								else if(type.equalsIgnoreCase("locality"))
										locality = currObject.getString("long_name");
								else if (locality.equalsIgnoreCase("")&&type.equalsIgnoreCase("administrative_area_level_2"))
									locality = currObject.getString("long_name");
								else if(postalCode.equalsIgnoreCase("")&&type.equalsIgnoreCase("postal_code"))
										postalCode = currObject.getString("long_name");
								else if(country.equalsIgnoreCase("")&&type.equalsIgnoreCase("country"))
									country = currObject.getString("short_name");
								else if(administrativeArea.equalsIgnoreCase("")&&type.equalsIgnoreCase("administrative_area_level_1"))
									administrativeArea = currObject.getString("long_name");
								else if(subAdministrativeArea.equalsIgnoreCase("")&&type.equalsIgnoreCase("administrative_area_level_2"))
									subAdministrativeArea = currObject.getString("long_name");
							}
	    				}
            	    }
            	}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Without a neighborhood, a sublocality that equals the route is left out of the address line
		if(neighborhood.equalsIgnoreCase("")) {
			// Two empty values also count as equal. "12", "Soho", "High St", "Town", "County",
			// "AB1", "GB" give "12 Soho High St, Town County AB1, GB". Empty parts leave extra spaces.
			if(!subLocality.equalsIgnoreCase(route))
				addr.setAddressLine(0, streetNo.split(",")[0] + " " + subLocality + " " + route 
						+ ", " + locality + " " + administrativeArea + " " + postalCode 
						+ ", "+ country);
			else
				addr.setAddressLine(0, streetNo.split(",")[0] + " " + route
						+ ", " + locality + " " + administrativeArea + " " + postalCode 
						+ ", "+ country);
		} else {
			// When the neighborhood equals the route, the sublocality takes its place. For
			// example, neighborhood and route both "High St", with sublocality "Soho", gives "12
			// Soho High St, …".
			if(!neighborhood.equalsIgnoreCase(route))
				addr.setAddressLine(0, streetNo.split(",")[0] + " " + neighborhood + " " + route 
						+ ", " + locality + " " + administrativeArea + " " + postalCode 
						+ ", "+ country);
			else
				addr.setAddressLine(0, streetNo.split(",")[0] + " " + subLocality + " " + route
						+ ", " + locality + " " + administrativeArea + " " + postalCode 
						+ ", "+ country);
		}
		// These fields are set from the same collected values whichever address-line variant was
		// chosen.
		addr.setSubLocality(subLocality);
		addr.setAdminArea(administrativeArea);
		addr.setLocality(locality);
		addr.setCountryCode(country);
		addr.setPostalCode(postalCode);
		addr.setSubAdminArea(subAdministrativeArea);
		addr.setLatitude(lat);
		addr.setLongitude(lng);
		// This call has no null check, so setReverseGeoCodeCallBack must be called before a reply
		// arrives.
		_onReverseGeoCodeCompleted.onReverseGeoCodeCompleted(addr);
	}
	/**
	 * Only code 42 with a non-null reply whose status equals OK reaches fromJson. Any other
	 * status, a null reply, or an exception thrown inside fromJson ends with no callback.
	 */
	@Override
	public void callbackResponseReceived(int servicecode, Activity callerActivity, JSONObject responseJson,
			List<Address> addressesGeocoded, boolean isNew) {
		switch (servicecode) {
			case 42:
	    		try {
	    	        if(responseJson != null) {
		    	        if(responseJson.has("status") && responseJson.get("status").equals("OK")) {
			        		fromJson(responseJson.getJSONArray("results"));
		    	        }
	    	        }
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
				break;
			default : 
				break;
		}
	}
	/**
	 * Receives each assembled Address; fromJson always builds one, so this class never passes
	 * null.
	 */
	public interface ReverseGeoCodeCallBack {
		void onReverseGeoCodeCompleted(Address pAddress);
	}
}
