/*
 * Walks the user through signing up in two steps on one screen: a WebView first shows the terms
 * page and the single button acts as an agree button, then the terms are hidden, the username,
 * password and email fields are shown and the same button submits them through AsyncManager. The
 * button's tag holds which step is active; onCreate sets it and the click listener switches it
 * once. Any running request is cancelled in onStop.
 */
package nl.alrevik.shopkorting.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import nl.alrevik.shopkorting.R;
import nl.alrevik.shopkorting.utils.AsyncManager;
import nl.alrevik.shopkorting.utils.CallBack;
import nl.alrevik.shopkorting.utils.Utils;

public class CreateAccountActivity extends Activity {

	private WebView webview;
	private Button agreeBtn;
	private EditText username, password, emailAdress;
	private AsyncManager asyncManager;
	/**
	 * Tag values for agreeBtn; the click listener casts the tag to Integer and unboxes it, so one
	 * of these values must be set before the first click or the unboxing throws.
	 */
	private int AGREE_TAG = 0, CREATE_ACCOUNT_TAG = 1;
	private ProgressBar progress;
	private TextView infoTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.create_account_activity);
		
		asyncManager = new AsyncManager(this);
	
		linkUI();
		setListeners();
		setUpWebView(getResources().getString(R.string.voorwaarden));
		
		agreeBtn.setTag(AGREE_TAG); //set tag to handle the button as agree button
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		asyncManager.cancelTask();
	}
	
	private void linkUI()
	{
		webview = (WebView) findViewById(R.id.create_account_webview);
		agreeBtn = (Button) findViewById(R.id.create_account_agree_btn);
		username = (EditText) findViewById(R.id.create_account_username);
		password = (EditText) findViewById(R.id.create_account_password);
		emailAdress = (EditText) findViewById(R.id.create_account_emailadress);
		progress = (ProgressBar) findViewById(R.id.create_account_progressbar);
		infoTv = (TextView) findViewById(R.id.create_account_info_tv);
	}
	
	private void setListeners()
	{
		//called when the agree / create account button is clicked
		agreeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if ((Integer)v.getTag() == AGREE_TAG) //is agree button
				{
					userAgreed();
					// The tag is never set back to AGREE_TAG, so every later click goes to account
					// creation.
					agreeBtn.setTag(CREATE_ACCOUNT_TAG); //next time handle as create account button
				}
				else //is create account button
				{
					// Only emptiness is checked, so a field holding just spaces counts as filled.
					if(!username.getText().toString().isEmpty() && !password.getText().toString().isEmpty() && !emailAdress.getText().toString().isEmpty()) //create account only when email, username and password are filled
						createAccount();
					else //missing fields dialog
						Utils.createDialog(CreateAccountActivity.this, getResources().getString(R.string.create_account_missing_info), getResources().getString(R.string.dialog_ok));
				}
			}
		});
	}
	
	private void setUpWebView(String url)
	{
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the progress bar and enables the button each time a page finishes loading
				// in this WebView.
				progress.setVisibility(View.GONE);
				agreeBtn.setEnabled(true);
			}
		});
		webview.loadUrl(url);
	}
	
	private void userAgreed()
	{
		webview.setVisibility(View.GONE);
		infoTv.setVisibility(View.VISIBLE);
		username.setVisibility(View.VISIBLE);
		password.setVisibility(View.VISIBLE);
		emailAdress.setVisibility(View.VISIBLE);
		agreeBtn.setText(getResources().getString(R.string.create_account_create_btn));
	}
	
	private void createAccount()
	{
		// Of the three callbacks, the first shows the progress bar, the second hides it, and the
		// third shows a long confirmation toast and closes this screen. The fields are read as
		// they are at the moment of the click.
		asyncManager.createAccount(username.getText().toString(), password.getText().toString(), emailAdress.getText().toString(), new CallBack() {
			
			@Override
			public void callbackCall() {
				progress.setVisibility(View.VISIBLE);
			}
		},
		new CallBack() {
			
			@Override
			public void callbackCall() {
				progress.setVisibility(View.GONE);				
			}
		},
		new CallBack() {
			
			@Override
			public void callbackCall() {
				Toast.makeText(CreateAccountActivity.this, getResources().getString(R.string.create_account_account_created), Toast.LENGTH_LONG).show(); //show confirmation toast
				CreateAccountActivity.this.finish();
			}
		});
	}
}
