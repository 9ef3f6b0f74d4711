/*
 * Drives the pick-up chooser screen under Robolectric. launch builds the Intent a calling screen
 * sends and runs the screen up to resumed; select clicks the select button and checks that the
 * screen finished with a given result code. The tests check which panel opens for each incoming
 * choice and what each choice returns (pickedItem 1, 2 or 3 with its extras). They also check that
 * bad input keeps the screen open with field errors, and what the back key returns.
 * ReadContactsTest and GoogleApiTest reuse launch.
 */
package itc.booking.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ralleren.mars.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityPickUpTest {

	/** Starts the screen as the calling screen does, with the caller's current choice. */
	public static ActivityPickUp launch(int currentItem, String name, String phone) {
		// The choice travels as the string resource's text rather than its id; name and phone may
		// be null, as in the me and package launches.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPickUp.class)
				.putExtra("currentItem", RuntimeEnvironment.getApplication().getString(currentItem))
				.putExtra("name", name).putExtra("phone", phone);
		// setup() takes the screen through create, start and resume, so its views exist and its
		// onResume has run before any test touches it.
		return Robolectric.buildActivity(ActivityPickUp.class, intent).setup().get();
	}

	/**
	 * Every accepted choice in these tests is expected to finish with result code 11; the result's
	 * extras are handed back for the caller to check.
	 */
	private static Bundle select(ActivityPickUp activity, int resultCode) {
		activity.findViewById(R.id.btn_select).performClick();
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(resultCode, shadow.getResultCode());
		return shadow.getResultIntent().getExtras();
	}

	@Test
	public void opensWithTheCallersChoice() {
		ActivityPickUp me = launch(R.string.me, null, null);
		assertEquals(View.VISIBLE, me.iv_check_1.getVisibility());
		assertEquals(View.GONE, me.data_layout_friend.getVisibility());

		// The friend panel opens with the name and phone from the extras already filled in.
		ActivityPickUp friend = launch(R.string.pick_friend, "Ann", "55512345");
		assertEquals(View.VISIBLE, friend.iv_check_2.getVisibility());
		assertEquals(View.GONE, friend.iv_check_1.getVisibility());
		assertEquals(View.VISIBLE, friend.data_layout_friend.getVisibility());
		assertEquals("Ann", friend.et_name.getText().toString());
		assertEquals("55512345", friend.et_phone.getText().toString());

		ActivityPickUp pack = launch(R.string.pick_package, null, null);
		assertEquals(View.VISIBLE, pack.iv_check_3.getVisibility());
		assertEquals(View.VISIBLE, pack.data_layout_package.getVisibility());
		assertEquals(View.GONE, pack.data_layout_friend.getVisibility());
	}

	@Test
	public void meReturnsItemOne() {
		// Starts on the package choice and then taps the me row, so the tap replaces the incoming
		// choice and the result carries pickedItem 1.
		ActivityPickUp activity = launch(R.string.pick_package, null, null);
		activity.findViewById(R.id.layout_pick_me).performClick();
		assertEquals(1, select(activity, 11).getInt("pickedItem"));
	}

	@Test
	public void friendReturnsNamePhoneAndWhoPays() {
		Bundle result = select(launch(R.string.pick_friend, "Ann", "55512345"), 11);
		assertEquals(2, result.getInt("pickedItem"));
		assertEquals("Ann", result.getString("name"));
		assertEquals("55512345", result.getString("phone"));
		// who_pays is "friend" unless self-pay is ticked; ticking self-pay clears the friend box,
		// so the two boxes never stay checked together here.
		assertEquals("friend", result.getString("who_pays"));

		ActivityPickUp activity = launch(R.string.pick_friend, "Ann", "55512345");
		activity.cb_selfpay.performClick();
		assertFalse(activity.cb_friend.isChecked());
		assertEquals("self", select(activity, 11).getString("who_pays"));
	}

	@Test
	public void friendWithoutNameOrFullPhoneStays() {
		// An empty name and a seven-digit phone both get field errors, and the screen stays open;
		// the eight-digit number used elsewhere passes.
		ActivityPickUp activity = launch(R.string.pick_friend, "", "5551234");
		activity.findViewById(R.id.btn_select).performClick();
		assertFalse(activity.isFinishing());
		assertNotNull(activity.et_name.getError());
		assertNotNull(activity.et_phone.getError());
	}

	@Test
	public void packageNeedsADescriptionOverTenCharacters() {
		ActivityPickUp activity = launch(R.string.pick_package, null, null);
		// Ten characters are rejected and eleven accepted, so the description must be longer than
		// 10 characters.
		activity.et_desc.setText("0123456789");
		activity.findViewById(R.id.btn_select).performClick();
		assertFalse(activity.isFinishing());
		assertNotNull(activity.et_desc.getError());

		activity.et_desc.setText("0123456789A");
		Bundle result = select(activity, 11);
		assertEquals(3, result.getInt("pickedItem"));
		assertEquals("0123456789A", result.getString("description"));
	}

	@Test
	public void backReturnsOkWithoutData() {
		ActivityPickUp activity = launch(R.string.pick_friend, "Ann", "55512345");
		// Back finishes with RESULT_OK and no Intent, which a caller can tell apart from the
		// code-11 result of a real choice.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent());
	}
}
