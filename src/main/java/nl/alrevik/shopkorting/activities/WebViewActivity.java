/*
 * Shows the web page whose address arrives in the starting intent's "url" extra, with a progress
 * bar until loading is done.
 */
package nl.alrevik.shopkorting.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;

import nl.alrevik.shopkorting.R;

//activity to show webcontent within the app
public class WebViewActivity extends SherlockActivity {

	WebView webview;
	ProgressBar progress;
	
    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		
		//get the url from previous activity
		setUpWebView(getIntent().getStringExtra("url"));
	}
	
	//setup UI and register listeners
	private void setUpWebView(String url)
	{
		webview = (WebView) findViewById(R.id.webView);
		progress = (ProgressBar) findViewById(R.id.webviewProgressBar);
		// The progress bar is hidden after the first page finishes and is never shown again for
		// later pages opened inside the WebView.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});
		webview.loadUrl(url);
	}
}
