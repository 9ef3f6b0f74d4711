package itc.booking.mars;

import android.app.Activity;
import android.location.Address;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Receives the reply of a request made through HttpVolleyRequests, under its service code. */
public interface CallbackResponseListener {
	void callbackResponseReceived(int servicecode, Activity callerActivity, JSONObject responseJson,
			List<Address> addressesGeocoded, boolean isNew) throws JSONException;
}
