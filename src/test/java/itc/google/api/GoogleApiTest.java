package itc.google.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import itc.booking.mars.ActivityPickUpTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import maps.StandInMapsServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ralleren.mars.R;

@RunWith(RobolectricTestRunner.class)
public class GoogleApiTest {
	/**
	 * Collects every callback result in arrival order; counts are cumulative within a test, so a
	 * test's second result is element 1 and its third is element 2.
	 */
	private final List<Object> received = Collections.synchronizedList(new ArrayList<>());

	@Before
	public void startServerAndScreen() throws Exception {
		StandInMapsServer.start();
		ActivityPickUpTest.launch(R.string.me, null, null); // sets BookingApplication.callerContext
	}

	/** Idles the main looper, where Volley delivers, until list holds count items (10 s at most). */
	private static <T> List<T> await(List<T> list, int count) throws InterruptedException {
		// Stops when count is reached or after 10 s; the assert then fails both on a timeout and
		// when more items than expected arrived.
		for (long end = System.currentTimeMillis() + 10000; list.size() < count && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(count, list.size());
		return list;
	}

	private PlaceAutoComplete places() {
		// Any non-empty key passes the server's key check; an empty key gets REQUEST_DENIED.
		PlaceAutoComplete places = new PlaceAutoComplete("test-key");
		places.setAutoCompleteCallBack(new PlaceAutoComplete.PlaceAutoCompleteCallBack() {
			@Override
			public void onAutoCompletePredictionsResult(List<HashMap<String, String>> list) {
				received.add(list);
			}

			@Override
			public void onPlaceDetailResult(Address address) {
				received.add(address);
			}
		});
		return places;
	}

	@Test
	public void predictionsOfTypedText() throws Exception {
		// "springfield" matches two addresses, ignoring case; the first prediction's description
		// and place_id are checked.
		places().getAutocompletePredictions("springfield", new LatLng(51.5, -0.12));
		List<?> found = (List<?>) await(received, 1).get(0);
		assertEquals(2, found.size());
		HashMap<?, ?> first = (HashMap<?, ?>) found.get(0);
		assertEquals("12 High Street, Springfield AB1 2CD, UK", first.get("description"));
		assertEquals("P-HIGH-12", first.get("place_id"));

		// No address holds "Atlantis", so the server answers ZERO_RESULTS; the callback still
		// fires, with an empty list.
		places().getAutocompletePredictions("Atlantis", new LatLng(51.5, -0.12));
		assertTrue(((List<?>) await(received, 2).get(1)).isEmpty());
	}

	@Test
	public void placeDetailsGiveAnAddress() throws Exception {
		// The detail result is mapped onto an Address: street line, locality, postal code, country
		// code and the place's own coordinates.
		places().getPlaceDetail("P-HIGH-12");
		Address address = (Address) await(received, 1).get(0);
		assertEquals("12 High Street", address.getAddressLine(0));
		assertEquals("Springfield", address.getLocality());
		assertEquals("AB1 2CD", address.getPostalCode());
		assertEquals("GB", address.getCountryCode());
		assertEquals(51.501, address.getLatitude(), 1e-9);
		assertEquals(-0.12, address.getLongitude(), 1e-9);

		places().getPlaceDetail("P-CITY-PARK");
		// For this place the address line joins the formatted address and the place name with " -
		// ".
		assertEquals("City Park, Springfield AB1 3EF, UK - City Park", ((Address) await(received, 2).get(1)).getAddressLine(0));

		// An unknown id gets NOT_FOUND; the callback still fires, with null, so received grows to
		// 3.
		places().getPlaceDetail("no-such-place");
		assertNull(await(received, 3).get(2));
	}

	/**
	 * The subclass records each raw JSON reply before passing it on, so replies that yield no
	 * Address can still be checked.
	 */
	private ReverseGeoCode geocoder(String key, final List<JSONObject> replies) {
		ReverseGeoCode geocoder = new ReverseGeoCode(key) {
			@Override
			public void callbackResponseReceived(int code, Activity activity, JSONObject json, List<Address> list, boolean isNew) {
				replies.add(json);
				super.callbackResponseReceived(code, activity, json, list, isNew);
			}
		};
		geocoder.setReverseGeoCodeCallBack(received::add);
		return geocoder;
	}

	@Test
	public void reverseGeocodeGivesTheNearestAddress() throws Exception {
		List<JSONObject> replies = Collections.synchronizedList(new ArrayList<>());
		// The Address keeps the queried point (51.5012, -0.1198) rather than the place's own
		// location, and its line keeps the double space the components produce.
		geocoder("test-key", replies).performReverseGeoCode(51.5012, -0.1198);
		Address address = (Address) await(received, 1).get(0);
		assertEquals("12  High Street, Springfield England AB1 2CD, GB", address.getAddressLine(0));
		assertEquals(51.5012, address.getLatitude(), 1e-9);
		assertEquals(-0.1198, address.getLongitude(), 1e-9);

		// No neighborhood, and sublocality and route both empty: the line leaves the duplicate out
		geocoder("test-key", replies).performReverseGeoCode(51.503, -0.118);
		assertEquals(" , Springfield  AB1 3EF, GB", ((Address) await(received, 2).get(1)).getAddressLine(0));

		// With an empty key the reply still reaches the listener (the third entry in replies), but
		// no Address is delivered, so received stays at 2.
		geocoder("", replies).performReverseGeoCode(51.5012, -0.1198);
		assertEquals("REQUEST_DENIED", await(replies, 3).get(2).getString("status"));
		assertEquals(2, received.size());
	}
}
