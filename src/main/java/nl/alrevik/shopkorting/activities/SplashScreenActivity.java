package nl.alrevik.shopkorting.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import nl.alrevik.shopkorting.R;
import nl.alrevik.shopkorting.utils.APIManager;
import nl.alrevik.shopkorting.utils.AsyncManager;
import nl.alrevik.shopkorting.utils.CallBack;
import nl.alrevik.shopkorting.utils.HttpUtils;
import nl.alrevik.shopkorting.utils.Utils;

public class SplashScreenActivity extends SherlockActivity {

	RetrieveFeedTask retrieveFeed;
	SharedPreferences shared;
	AsyncManager asyncManager;
	
    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		//the list adapters show their images through ImageLoader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		
		shared = getSharedPreferences(Utils.getShared, Context.MODE_PRIVATE);
		asyncManager = new AsyncManager(this);
		
		getCategories();
	}
	
	//get two category lists from the REST API, on success go to next activity
	private void getCategories()
	{
		// A new task is created on every call because an AsyncTask can be executed only once,
		// which keeps the retry dialog working.
		retrieveFeed = new RetrieveFeedTask();
		
		//check internetstatus, if no internet ask the user to retry
		if(HttpUtils.checkInternetStatus(this))
			retrieveFeed.execute(getResources().getString(R.string.nieuws_categories_url), getResources().getString(R.string.shops_categories_url));
		else
			Utils.createDialog(this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.dialog_yes), getResources().getString(R.string.dialog_no), new CallBack() {
				
				@Override
				public void callbackCall() {
					getCategories();
				}
			}, new CallBack() {
				
				@Override
				public void callbackCall() {
					SplashScreenActivity.this.finish();
				}
			}, false);
	}
	
	private void checkAccount()
	{
		// Stored credentials are checked again at startup. Both outcomes continue to MainActivity,
		// but a failed login also clears the logged-in flag.
		asyncManager.login(Utils.decodeString(shared.getString(Utils.usernameKey, null)), Utils.decodeString(shared.getString(Utils.passwordKey, null)), new CallBack() {
			
			@Override
			public void callbackCall() {
				//will not show any progressbar
			}
		},
		new CallBack() {
			
			@Override
			public void callbackCall() {
				
			}
		},
		new CallBack() {
			
			@Override
			public void callbackCall() {
				//set next activity
				startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
				SplashScreenActivity.this.finish();
			}
		}, new CallBack() {
			
			@Override
			public void callbackCall() {
				shared.edit().putBoolean(Utils.loggedInKey, false).commit();
				startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
				SplashScreenActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		// After cancel, onPostExecute is not called, so leaving the splash before loading finishes
		// starts no next activity; onRestart loads again. Only a running load is cancelled.
		if(retrieveFeed != null && retrieveFeed.getStatus() == AsyncTask.Status.RUNNING)
			retrieveFeed.cancel(true);
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
		
		//the user comes back to a load that onStop cancelled, load again
		if(retrieveFeed != null && retrieveFeed.isCancelled())
			getCategories();
	}
    
	//download categories from REST API
    class RetrieveFeedTask extends AsyncTask<String, Void, Integer> {
		
		//returns 0 when both category lists were loaded, 1 on failure, null on an exception
		@Override
		protected Integer doInBackground(String... urls) {
			
			int result1, result2;
			
			try {
					APIManager api = new APIManager();
					// URL order must match execute(): index 0 is the news categories, index 1 the
					// shops categories.
					result1 = api.getLastNewsCategories(urls[0]);
					result2 = api.getShopsCategories(urls[1]);
					
					// Any nonzero result from either call counts as failure.
					if(result1 != 0 || result2 != 0)
						return 1;
					else
						return 0;
					
			} catch (Exception e) {
				e.printStackTrace();
				return null;
				}
		}
		
		@Override
		protected void onPostExecute(Integer result){
			
			//everything went as expected
			if(result != null && result == 0)
			{
				if(shared.getBoolean(Utils.loggedInKey, false))
					checkAccount();
				else
				{
					//set next activity
					startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
					SplashScreenActivity.this.finish();
				}
			}
			else
			{
				Utils.createDialog(SplashScreenActivity.this, getResources().getString(R.string.error_receiving_data), getResources().getString(R.string.dialog_ok), new CallBack() {
					
					@Override
					public void callbackCall() {
						//terminate app
						SplashScreenActivity.this.finish();
					}
				}, false);
			}
			 
		}
	}
}
