/*
 * Shows one shop's page in a WebView, built from a URL template and the shop id. The caller
 * assigns that id to the public shopID field before the fragment is attached, as ShopsFragment
 * does. onActivityCreated restores the id after recreation, picks the template by the logged-in
 * flag in shared preferences, and either loads the page or shows an error dialog. Links tapped in
 * the page open in an outside app, and JavaScript confirm prompts become native dialogs.
 */
package nl.alrevik.shopkorting.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import nl.alrevik.shopkorting.R;
import nl.alrevik.shopkorting.utils.Utils;

public class ShopsDetailFragment extends BaseFragment {

	private SharedPreferences shared;

	private WebView content;
	private ProgressBar progress;

	/**
	 * Null means no shop; then no page loads and an error dialog appears instead. It must be set
	 * before onActivityCreated runs.
	 */
	public String shopID = null;
	public String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shops_detail_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// After the system made the fragment again, the shop id comes from the saved state
		if (savedInstanceState != null) {
			shopID = savedInstanceState.getString("shopID");
		}

		// Get the shared preferences
		shared = getActivity().getSharedPreferences(Utils.getShared, Context.MODE_PRIVATE);

		// When not logged in, the template takes only the shop id. When logged in, it also takes
		// the decoded username, URL-encoded with Uri.encode so characters such as spaces or &
		// can't break the query.
		if (!shared.getBoolean(Utils.loggedInKey, false)) {
			linkUI();

			if (shopID != null) {
				url = getResources().getString(R.string.show_shop_url_not_logged_in).replace("[defshopid]", shopID);

				fillWebView();
			} else {
				Utils.createDialog(getActivity(), getResources().getString(R.string.error_receiving_id), getResources().getString(R.string.dialog_ok));
				// No page loads on this path, so onPageFinished never runs to hide the spinner; it
				// is hidden here instead.
				progress.setVisibility(View.GONE);
			}

		} else {
			linkUI();

			if (shopID != null) {
				url = getResources().getString(R.string.show_shop_url).replace("[defshopid]", shopID).replace("[defusername]", Uri.encode(Utils.decodeString(shared.getString(Utils.usernameKey, null))));

				fillWebView();
			} else {
				Utils.createDialog(getActivity(), getResources().getString(R.string.error_receiving_id), getResources().getString(R.string.dialog_ok));
				progress.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the id so the restore branch in onActivityCreated can read it back when the system
		// recreates the fragment.
		outState.putString("shopID", shopID);
	}

	private void linkUI() {
		content = (WebView) findViewById(R.id.shops_detail_webview);
		progress = (ProgressBar) findViewById(R.id.shops_detail_progressbar);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void fillWebView() {
		content.setWebChromeClient(new MyWebChromeClient());
		content.getSettings().setJavaScriptEnabled(true);
		content.loadUrl(url);
		content.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the link itself; each link the
				// page navigates to opens through ACTION_VIEW in whatever app handles it.
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});

	}

	final class MyWebChromeClient extends WebChromeClient {

		/**
		 * Returning true tells the WebView that the app answers the prompt; the page waits until
		 * confirm or cancel is called on result.
		 */
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(getActivity()).setTitle("Weet je het zeker?").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {

				// Back or a touch outside the dialog answers the page as cancel
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			}).create().show();

			return true;
		}
	}

}
