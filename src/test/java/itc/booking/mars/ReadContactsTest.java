/*
 * Checks the friend panel's contacts button: the button first asks for the contacts permission
 * under request code 111, and only after a grant does a contact pick follow, whose result fills
 * the name and phone fields. Setup registers StandInContactsProvider under the contacts authority
 * so that a picked contact URI resolves. It opens the friend panel with an empty name and phone
 * "00000000", so a test can see whether the phone was overwritten. answerPermissionAndPick plays
 * the system's part.
 */
package itc.booking.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;

import contacts.StandInContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ralleren.mars.R;

@RunWith(RobolectricTestRunner.class)
public class ReadContactsTest {
	private static final String[] READ_CONTACTS = {Manifest.permission.READ_CONTACTS};
	private ActivityPickUp activity;
	private ShadowActivity shadow;

	@Before
	public void openFriendPanel() {
		Robolectric.setupContentProvider(StandInContactsProvider.class, ContactsContract.AUTHORITY);
		activity = ActivityPickUpTest.launch(R.string.pick_friend, "", "00000000");
		shadow = shadowOf(activity);
	}

	/** The OS answers the permission request; on a grant the picker opens and gives back contact. */
	private void answerPermissionAndPick(Uri contact) {
		// The grant is recorded on the application as well as passed to the callback, so the
		// granted state and the reported result agree.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		activity.onRequestPermissionsResult(111, READ_CONTACTS, new int[] {PackageManager.PERMISSION_GRANTED});
		// The grant is expected to open a picker for a result, ACTION_PICK over all contacts;
		// receiveResult then answers that same request with the contact's URI.
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
		shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contact));
	}

	/**
	 * Drains every started Intent and fails on any pick, so the picker must not open before a
	 * grant or after a refusal.
	 */
	private void assertNoPicker() {
		for (Intent started; (started = shadow.getNextStartedActivity()) != null; )
			assertNotEquals(Intent.ACTION_PICK, started.getAction());
	}

	@Test
	public void grantedPermissionPicksNameAndFirstPhone() {
		// The contact has two numbers; the test expects the first to be used.
		Uri ann = StandInContactsProvider.add("Ann Lee", "55512345", "55598765");
		activity.findViewById(R.id.btn_contacts).performClick();
		// The click alone only asks for the permission; no picker is open yet.
		assertEquals(111, shadow.getLastRequestedPermission().requestCode);
		assertNoPicker();

		answerPermissionAndPick(ann);
		assertEquals("Ann Lee", activity.et_name.getText().toString());
		assertEquals("55512345", activity.et_phone.getText().toString());
	}

	@Test
	public void contactWithoutPhoneKeepsThePhoneField() {
		// A contact with no numbers fills the name only, and the phone field keeps "00000000"; the
		// result is handled without a prior button click.
		answerPermissionAndPick(StandInContactsProvider.add("Bo"));
		assertEquals("Bo", activity.et_name.getText().toString());
		assertEquals("00000000", activity.et_phone.getText().toString());
	}

	@Test
	public void refusedPermissionShowsAToast() {
		activity.findViewById(R.id.btn_contacts).performClick();
		activity.onRequestPermissionsResult(111, READ_CONTACTS, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("No permission for contacts", ShadowToast.getTextOfLatestToast());
		assertNoPicker();
	}
}
