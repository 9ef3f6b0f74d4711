/*
 * Lets the user choose who or what is picked up (themselves, a friend or a package) and returns
 * that choice to the calling screen. onCreate reads the caller's "currentItem" label and simulates
 * a tap on the matching row, so onClick sets pickedItem and shows or hides the detail panels and
 * check marks. Friend details can be filled from the device contacts: readContacts obtains
 * READ_CONTACTS if needed, showContactList opens the picker with request code 14, and
 * onActivityResult copies the chosen contact's name and phone. The select button runs pickupClose,
 * which checks the fields for the current choice and finishes with result code 11.
 */
package itc.booking.mars;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ralleren.mars.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityPickUp extends Activity implements View.OnClickListener{
	
	CheckBox	cb_friend;
	CheckBox	cb_selfpay;
	RelativeLayout	layout_pick_me;
	RelativeLayout	layout_pick_friend;
	RelativeLayout layout_pick_package;
	LinearLayout data_layout_friend;
	LinearLayout data_layout_package;
	RelativeLayout layout_main_package;
	RelativeLayout layout_main_friend;
	RelativeLayout root_view;
	ImageView iv_pickme;
	ImageView iv_pick_friend;
	ImageView iv_pick_package;
	EditText et_name;
	EditText et_phone;
	EditText et_desc;
	ImageView	iv_check_1;
	ImageView	iv_check_2;
	ImageView	iv_check_3;
	Button		btn_select;	
	
	/**
	 * Read by pickupClose to decide which fields to check and return; it stays 1 until a row click
	 * changes it.
	 */
	int pickedItem = 1;		// 1 - Me, 2 - Friend, 3 - Package
	private static final int REQUESTING_CONTACT_PERMISSION = 111;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Intent callerIntent = this.getIntent();
		super.onCreate(savedInstanceState);
		BookingApplication.setMyTheme(this);
		setContentView(R.layout.activity_pick_item_selection);
		root_view = findViewById(R.id.root_view);
		root_view.setBackgroundColor(getResources().getColor(BookingApplication.theme_color));
		
		initializeUXVariables();
		// The caller must pass a "currentItem" string; a value matching none of the three labels
		// clicks no row, so pickedItem stays 1.
		Bundle bundle= callerIntent.getExtras();
		String valueToSet = bundle.getString("currentItem");
		// performClick goes through onClick, so the panels, check marks and pickedItem are set
		// exactly as for a user tap.
		if (valueToSet.equals(getResources().getString(R.string.me))){
			layout_pick_me.performClick();
		}else if (valueToSet.equals(getResources().getString(R.string.pick_friend))){
			layout_pick_friend.performClick();
			// Filled after the friend row is clicked, so the friend panel is already visible; a
			// failure here is ignored and leaves the fields empty.
			try{
				et_name.setText(bundle.getString("name"));
				et_phone.setText(bundle.getString("phone"));
			}catch(Exception ex){}
			
		}else if (valueToSet.equals(getResources().getString(R.string.pick_package))){
			layout_pick_package.performClick();
		}		
	}
	/**
	 * Binds the views, applies the theme resources from BookingApplication and attaches the click
	 * and checkbox listeners.
	 */
	private void initializeUXVariables() {
		layout_pick_me = findViewById(R.id.layout_pick_me);
		layout_pick_me.setBackgroundResource(BookingApplication.textView_Background);
		
		layout_pick_package = findViewById(R.id.layout_pick_package);
		layout_pick_package.setBackgroundResource(BookingApplication.textView_Background);
		
		layout_pick_friend = findViewById(R.id.layout_pick_friend);
		data_layout_friend = findViewById(R.id.data_layout_friend);
		layout_pick_friend.setBackgroundResource(BookingApplication.textView_Background);
		
		layout_main_friend = findViewById(R.id.rl_main_friend);
		layout_main_friend.setBackgroundResource(BookingApplication.gray_textView_Background);
		
		data_layout_package = findViewById(R.id.data_layout_package);
		layout_main_package = findViewById(R.id.rl_main_package);
		layout_main_package.setBackgroundResource(BookingApplication.gray_textView_Background);
		
		iv_check_1 = findViewById(R.id.iv_chk1);
		iv_check_2 = findViewById(R.id.iv_chk2);
		iv_check_3 = findViewById(R.id.iv_chk3);
		iv_pickme = findViewById(R.id.iv_pickme);
		iv_pickme.setImageResource(BookingApplication.icon_pick_me);
		iv_pick_friend = findViewById(R.id.iv_pick_friend);
		iv_pick_friend.setImageResource(BookingApplication.icon_pick_friend);
		iv_pick_package= findViewById(R.id.iv_pick_package);
		iv_pick_package.setImageResource(BookingApplication.icon_pick_package);
		
		et_name = findViewById(R.id.et_name);
		et_phone = findViewById(R.id.et_phone);
		et_desc = findViewById(R.id.et_desc);
		cb_friend = findViewById(R.id.cb_friend);
		cb_selfpay = findViewById(R.id.cb_selfpay);
		btn_select = findViewById(R.id.btn_select);
		
		btn_select.setTextColor(getResources().getColor(BookingApplication.font_color));
		layout_pick_me.setOnClickListener(this);
		layout_pick_package.setOnClickListener(this);
		layout_pick_friend.setOnClickListener(this);
		btn_select.setOnClickListener(this);
		
		// The friend listener is attached before setChecked(true), so the friend checkbox starts
		// checked and its listener unchecks self-pay; friend paying is the default.
		cb_friend.setOnCheckedChangeListener(getfriendCheckChangedListener());
		cb_friend.setChecked(true);
		cb_selfpay.setOnCheckedChangeListener(getselfpayCheckchangedListener());
	}
	
	@NonNull
	private CompoundButton.OnCheckedChangeListener getselfpayCheckchangedListener() {
		// Checking self-pay unchecks friend, and the friend listener does the reverse. Unchecking
		// one never checks the other, so both can end up unchecked; pickupClose then adds no
		// "who_pays".
		return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                	cb_friend.setChecked(false);
                }

            }
        };
	}
	@NonNull
	private CompoundButton.OnCheckedChangeListener getfriendCheckChangedListener() {
		return new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                	cb_selfpay.setChecked(false);
                }
            }
        };
	}
	
	
	@Override
	protected void onResume(){
		super.onResume();
		// Records this activity as BookingApplication's current context each time it comes to the
		// front.
		BookingApplication.callerContext = ActivityPickUp.this;
	}
	@Override
	public void onBackPressed(){
		// Back returns RESULT_OK with no data, which differs from the result code 11 that
		// pickupClose uses for a real choice.
		this.setResult(RESULT_OK, null);		//Setting the result
		this.finish();	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BookingApplication.callerContext = ActivityPickUp.this;
		// 14 is the request code that showContactList passes to startActivityForResult.
		if(requestCode == 14)
			if(data != null)
			{	if(resultCode == RESULT_OK){ 
					try{
						Uri contactData = data.getData();
						// managedQuery gives a cursor tied to the activity's lifecycle, so it is
						// not closed here, unlike the phones cursor below.
						Cursor c = managedQuery(contactData, null, null, null, null);
						if (c.moveToFirst()) 
						{
							String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
							et_name.setText(name);
							String contact_id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
							String phoneNumber="";
							 // HAS_PHONE_NUMBER is read as a string and parsed. When it is 0, only
							 // the name is filled and the phone field keeps its old text.
							 int hasPhoneNumber = Integer.parseInt(c.getString(c.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER )));
							    if ( hasPhoneNumber > 0 ) 
								{
									Cursor phones = getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", new String[]{contact_id}, null);
									// Only the first phone row of the contact is used; if the
									// contact has no phone rows, phoneNumber stays empty and
									// clears the phone field.
									if (phones.moveToNext())
									 {
										 phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									}
									phones.close();
									et_name.setText(name);
									et_phone.setText(phoneNumber);
								}
							
						}
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
	}
/**
 * On Android 6 and later, any permission not yet granted is requested, and the picker opens later
 * from onRequestPermissionsResult. If the permission is already granted, or on older versions
 * where it comes with installation, the picker opens at once.
 */
public void readContacts(View view){
	if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
	    List<String> permissions= new ArrayList<>(); 
    	String readContacts = "android.permission.READ_CONTACTS"; 
    	List<String> permissionsList = new ArrayList<>();
        permissionsList.add(readContacts);
        for(String perm : permissionsList){
            int result = ActivityCompat.checkSelfPermission(ActivityPickUp.this,perm);
            if(result != PackageManager.PERMISSION_GRANTED){       //if permission not granted
                permissions.add(perm); 
                
            }
        }

        if(!permissions.isEmpty()){
		   String[] params = permissions.toArray(new String[permissions.size()]);
		   ActivityCompat.requestPermissions(ActivityPickUp.this, params, REQUESTING_CONTACT_PERMISSION); 
          }
        else{
        	showContactList(null);
        }
    }
    else{
    	showContactList(null);
    }
}
/**
 * Returns the choice with result code 11 only when the fields for that choice pass the checks
 * below; if a check fails, the activity stays open and the field shows an error.
 */
public void pickupClose(){
	Intent resultIntent = new Intent();
	Bundle paymentOption = new Bundle();
	// 1 = Pick me, 2 = Friend, 3 = Package
	paymentOption.putInt("pickedItem", pickedItem);
	if (pickedItem == 1){
		resultIntent.putExtras(paymentOption);
		this.setResult(11,resultIntent);
		this.finish();
	}else if (pickedItem == 2){
		// A friend needs a name of at least one character and a phone of at least 8 characters.
		// For example, "1234567" has 7 characters and is rejected. Both errors can appear
		// together.
		if ((et_name.getText().toString().length() < 1) || (et_phone.getText().toString().length()<8)){
			if ((et_name.getText().toString().length() < 1)){
				et_name.setError("Please enter your friend Name");
			}
			if ((et_phone.getText().toString().length()<8)){
				et_phone.setError("Please enter a valid phone No.");
			}
			
		}else{
			// If both checkboxes are unchecked, neither branch runs and "who_pays" is left out of
			// the result.
			if (cb_friend.isChecked()) paymentOption.putString("who_pays", "friend");
			else if (cb_selfpay.isChecked()) paymentOption.putString("who_pays", "self");
			
			paymentOption.putString("name", et_name.getText().toString());
			paymentOption.putString("phone", et_phone.getText().toString());
			resultIntent.putExtras(paymentOption);
			this.setResult(11,resultIntent);
			this.finish();
		}
	}else if (pickedItem == 3){
		// The description must be longer than 10 characters, so a text of exactly 10 characters is
		// still rejected.
		if (et_desc.getText().toString().length() >10){
			paymentOption.putString("description", et_desc.getText().toString());
			resultIntent.putExtras(paymentOption);
			this.setResult(11,resultIntent);
			this.finish();
		}else{			
			et_desc.setError("Please enter brief description");
		}
	}
	
}


@Override
public void onClick(View v) {
	// Each row shows its own panel and check mark, hides the other two and sets pickedItem to 1, 2
	// or 3.
	switch(v.getId()){
	case R.id.layout_pick_me:
		data_layout_friend.setVisibility(View.GONE);
		data_layout_package.setVisibility(View.GONE);
		iv_check_1.setVisibility(View.VISIBLE);
		iv_check_2.setVisibility(View.GONE);
		iv_check_3.setVisibility(View.GONE);
		pickedItem = 1;
		break;
	case R.id.layout_pick_friend:
		data_layout_friend.setVisibility(View.VISIBLE);
		data_layout_package.setVisibility(View.GONE);
		iv_check_1.setVisibility(View.GONE);
		iv_check_2.setVisibility(View.VISIBLE);
		iv_check_3.setVisibility(View.GONE);
		pickedItem = 2;
		break;
	case R.id.layout_pick_package:
		data_layout_friend.setVisibility(View.GONE);
		data_layout_package.setVisibility(View.VISIBLE);
		iv_check_1.setVisibility(View.GONE);
		iv_check_2.setVisibility(View.GONE);
		iv_check_3.setVisibility(View.VISIBLE);
		pickedItem = 3;
		break;
	case R.id.btn_select:
		pickupClose();
		break;
	}
	
}
	/**
	 * The chosen contact's URI comes back to onActivityResult with request code 14.
	 */
	public void showContactList(View v){
		Intent i = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(i, 14);
	}
	/**
	 * Only grantResults[0] is checked because readContacts requests just the one permission. If it
	 * is denied, a toast is shown and the picker stays closed.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case REQUESTING_CONTACT_PERMISSION:
			 if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				 showContactList(null);
		     }
			 else {
				 BookingApplication.showCustomToast(0, "No permission for contacts", false);

				 return;
			 }
			
		  //requestCode is the request code passed to ActivityCompat.requestPermissions
	   }
	}
	
}
