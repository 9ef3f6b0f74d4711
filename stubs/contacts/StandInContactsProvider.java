// Stand-in for the phone's contacts provider (the host's, which Robolectric does not have). A test
// registers it with Robolectric.setupContentProvider under ContactsContract.AUTHORITY and adds the
// contacts of its run. It answers only the two queries that ActivityPickUp makes, from memory.
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

public class StandInContactsProvider extends ContentProvider {
	private static final List<String> names = new ArrayList<>();
	private static final List<String[]> phones = new ArrayList<>();

	/** Adds a contact and gives its URI, as the contact picker hands it back. */
	public static Uri add(String name, String... numbers) {
		names.add(name);
		phones.add(numbers);
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, names.size());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** A contact's URI gives its row; Phone.CONTENT_URI with "contact_id = ?" its numbers. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
			MatrixCursor cursor = new MatrixCursor(new String[] {Phone.NUMBER});
			if ((Phone.CONTACT_ID + " = ?").equals(selection))
				for (String number : phones.get(Integer.parseInt(args[0]) - 1)) cursor.addRow(new Object[] {number});
			return cursor;
		}
		int id = (int) ContentUris.parseId(uri);
		MatrixCursor cursor = new MatrixCursor(new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
		if (id >= 1 && id <= names.size())
			cursor.addRow(new Object[] {id, names.get(id - 1), phones.get(id - 1).length > 0 ? 1 : 0});
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
