/*
 * Handles login and, once logged in, editing of account details on one screen. A boolean in
 * private SharedPreferences decides the mode when the activity is created. Logged out, it shows
 * username and password fields with a login button and a button to CreateAccountActivity. Logged
 * in, it reuses the same two text fields for first and last name, shows the account number field
 * and a logout button, and loads the current data through AsyncManager. The create-account
 * button's tag records which mode it serves, and LoggedIn and LoggedOut keep that tag in step with
 * the visible UI.
 */
package nl.alrevik.shopkorting.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import nl.alrevik.shopkorting.R;
import nl.alrevik.shopkorting.utils.AsyncManager;
import nl.alrevik.shopkorting.utils.CallBack;
import nl.alrevik.shopkorting.utils.DataHolder;
import nl.alrevik.shopkorting.utils.Utils;

//activity to login or make a new account
public class LoginActivity extends SherlockActivity {

	private AsyncManager asyncManager;
	private EditText username, password, accountNr;
	private TextView tvInfo;
	private Button loginBtn, createAccountBtn, logoutBtn;
	private LinearLayout layout;
	/**
	 * Tag values for createAccountBtn; its click handler unboxes the tag, so one of them must be
	 * set before any click, which onCreate does.
	 */
	private int CREATE_ACCOUNT = 0, SAVE_CHANGES = 1;
	private ProgressBar progress;
	private SharedPreferences shared;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_activity);

		asyncManager = new AsyncManager(this);
		
		linkUI();
		setListeners();
		
		createAccountBtn.setTag(CREATE_ACCOUNT); //set tag to note that button is create account
		
		// The preferences must be loaded here before the logged-in check below, since LoggedIn
		// reads the stored credentials from them.
		shared = getSharedPreferences(Utils.getShared, Context.MODE_PRIVATE);
		
		//user is already logged in
		if(shared.getBoolean(Utils.loggedInKey, false))
		{
			LoggedIn();
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		asyncManager.cancelTask();
	}
	
	private void linkUI()
	{
		tvInfo = (TextView) findViewById(R.id.login_info_tv);
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);
		loginBtn = (Button) findViewById(R.id.login_button_login);
		createAccountBtn = (Button) findViewById(R.id.login_button_make_account);
		progress = (ProgressBar) findViewById(R.id.login_progressbar);
		accountNr = (EditText) findViewById(R.id.login_account_number);
		logoutBtn = (Button) findViewById(R.id.login_button_logout);
		layout = (LinearLayout) findViewById(R.id.login_linear);
	}
	
	private void setListeners()
	{
		//call when login btn is clicked
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//check if user credentials are valid
				checkAccount();
			}
		});
		
		createAccountBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//when button is make account, go to account making activity
				if ((Integer) v.getTag() == CREATE_ACCOUNT)
				{
					// This screen is not finished, so returning from account creation comes back
					// here.
					Intent intent = new Intent(LoginActivity.this, CreateAccountActivity.class);
					startActivity(intent);
				}
				else //user is logged in and want to change his account
				{
					saveAccountChanges();
				}
			}
		});
		
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// commit writes the flag synchronously before the UI switches back, so any later
				// read of loggedInKey finds false.
				shared.edit().putBoolean(Utils.loggedInKey, false).commit();
				LoggedOut();
			}
		});
	}
	
	//send request to login user
	private void checkAccount()
	{
		// The first callback shows the progress bar and disables the layout's children, the second
		// undoes both, and the third closes this screen. Null is passed as the fourth argument, so
		// no handler is given for that slot.
		asyncManager.login(username.getText().toString(), password.getText().toString(), new CallBack() {
			
			@Override
			public void callbackCall() {
				progress.setVisibility(View.VISIBLE);
				
				// Only direct children of the layout are disabled; views nested inside a child
				// layout keep their own enabled state.
				for (int i = 0; i < layout.getChildCount(); i++) {
					View view = layout.getChildAt(i);
				    view.setEnabled(false);
				}
			}
		},
		new CallBack() {
			
			@Override
			public void callbackCall() {
				progress.setVisibility(View.GONE);
			
				for (int i = 0; i < layout.getChildCount(); i++) {
					View view = layout.getChildAt(i);
				    view.setEnabled(true);
				}
			}
		},
		new CallBack() {
			
			@Override
			public void callbackCall() {
				//go to mainactivity
				LoginActivity.this.finish();
			}
		}, null);
	}
	
	private void saveAccountChanges()
	{
		// The stored username and password are read from preferences and decoded to identify the
		// account. The three edited fields are sent as typed, and an empty field is sent as an
		// empty string. The callbacks toggle the progress bar and the layout's children as in
		// checkAccount, and the third does nothing.
		asyncManager.updateAccountData(Utils.decodeString(shared.getString(Utils.usernameKey, null)), Utils.decodeString(shared.getString(Utils.passwordKey, null)), 
				username.getText().toString().isEmpty() ? "" : username.getText().toString(), password.getText().toString().isEmpty() ? "" : password.getText().toString(), 
				accountNr.getText().toString().isEmpty() ? "" : accountNr.getText().toString(), new CallBack() {
			
			@Override
			public void callbackCall() {
				progress.setVisibility(View.VISIBLE);
				
				for (int i = 0; i < layout.getChildCount(); i++) {
					View view = layout.getChildAt(i);
				    view.setEnabled(false);
				}
			}
		},
		new CallBack() {
			
			@Override
			public void callbackCall() {
				progress.setVisibility(View.GONE);
			
				for (int i = 0; i < layout.getChildCount(); i++) {
					View view = layout.getChildAt(i);
				    view.setEnabled(true);
				}
			}
		}, 
		new CallBack() {
			
			@Override
			public void callbackCall() {
								
			}
		});
	}
	
	//user is logged out and needs to be able to log in
	private void LoggedOut()
	{
		tvInfo.setText(getResources().getString(R.string.login_info));
		username.setHint(R.string.username_placeholder);
		// Clears the names that getAccountData wrote into these fields, so they do not remain as
		// login input.
		username.setText("");
		password.setHint(R.string.password_placeholder);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); //set the input type back to password after LoggedIn made it a name
		password.setTransformationMethod(PasswordTransformationMethod.getInstance()); //set input back to password after LoggedIn showed it as plain text
		password.setText("");
		accountNr.setVisibility(View.GONE);
		loginBtn.setVisibility(View.VISIBLE);
		createAccountBtn.setText(getResources().getString(R.string.login_button_make_account));
		logoutBtn.setVisibility(View.GONE);
		createAccountBtn.setTag(CREATE_ACCOUNT); //set tag to note it should go to create account
	}
	
	//when user is loggedIn, change some UI elements
	private void LoggedIn()
	{
		tvInfo.setText(getResources().getString(R.string.login_change_account_info));
		username.setHint(R.string.login_first_name);
		password.setHint(R.string.login_last_name);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME); //field now holds the last name, show characters
		accountNr.setVisibility(View.VISIBLE);
		loginBtn.setVisibility(View.GONE);
		createAccountBtn.setText(getResources().getString(R.string.login_button_save_changes));
		logoutBtn.setVisibility(View.VISIBLE);
		createAccountBtn.setTag(SAVE_CHANGES); //set tag to note it should handle account changes on click
		
		// The account fields are filled asynchronously by getAccountData's third callback, after
		// the labels above are already switched.
		getAccountData();
	}
	
	private void getAccountData()
	{
		// Credentials come from preferences as in saveAccountChanges. The third callback copies
		// voornaam, achternaam and betaalid from the DataHolder singleton into the username,
		// password and account number fields, which LoggedIn has relabelled for first name, last
		// name and account number.
		asyncManager.getAccountData(Utils.decodeString(shared.getString(Utils.usernameKey, null)), Utils.decodeString(shared.getString(Utils.passwordKey, null)), new CallBack() {
			
			@Override
			public void callbackCall() {
				progress.setVisibility(View.VISIBLE);
				
				for (int i = 0; i < layout.getChildCount(); i++) {
					View view = layout.getChildAt(i);
				    view.setEnabled(false);
				}
			}
			
		}, 
		new CallBack() {
			
			@Override
			public void callbackCall() {
				progress.setVisibility(View.GONE);
			
				for (int i = 0; i < layout.getChildCount(); i++) {
					View view = layout.getChildAt(i);
				    view.setEnabled(true);
				}
			}
		},
		new CallBack() {
			
			@Override
			public void callbackCall() {
				DataHolder data = DataHolder.getInstance();
				username.setText(data.getAccountData().voornaam);
				password.setText(data.getAccountData().achternaam);
				accountNr.setText(data.getAccountData().betaalid);
			}
		});
	}
}
