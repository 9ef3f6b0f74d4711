package itc.booking.mars;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests with Volley on one queue and hands each JSON reply to the listener under the
 * request's service code. An error, or a reply that is not JSON, is only logged.
 */
public class HttpVolleyRequests {
	private static RequestQueue queue;
	private final Activity activity;
	private final CallbackResponseListener listener;

	public HttpVolleyRequests(Activity activity, CallbackResponseListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/** Posts params to url; isNew goes on to the callback, retries is Volley's retry count. */
	public void createRequestForPost(String url, final int serviceCode, final Activity caller,
			final HashMap<String, String> params, final boolean isNew, int retries) {
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					listener.callbackResponseReceived(serviceCode, caller, new JSONObject(response), null, isNew);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, retries,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		synchronized (HttpVolleyRequests.class) {
			if (queue == null) queue = Volley.newRequestQueue(activity.getApplicationContext());
		}
		queue.add(request);
	}
}
