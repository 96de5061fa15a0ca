package nl.alrevik.shopkorting.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import nl.alrevik.shopkorting.R;
import nl.alrevik.shopkorting.utils.Utils;

public class LastNewsDetailFragment extends BaseFragment {
  
    /*
     * This fragment displays the details of a last news item
     * */

    private WebView content;
    private ProgressBar progress;

    /**
     * Must be set by the creator before the fragment is attached; it is read in onActivityCreated,
     * and kept in the saved state for when the system makes the fragment again.
     */
    public String lastNewsID = null;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.last_news_detail_fragment, container, false);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            lastNewsID = savedInstanceState.getString("lastNewsID");
        }

        linkUI();

        // Without an id there is nothing to load, so an error dialog is shown and the spinner is
        // hidden.
        if (lastNewsID != null) {
            //Load the news item into the webview
            fillWebView();
        }
        else {
            //Id should already be passed to us...abort
            Utils.createDialog(getActivity(), getResources().getString(R.string.error_receiving_id), getResources().getString(R.string.dialog_ok));
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lastNewsID", lastNewsID);
    }

    private void linkUI () {
        content    = (WebView)     findViewById(R.id.last_news_detail_webview);
        progress   = (ProgressBar) findViewById(R.id.last_news_detail_progressbar);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void fillWebView () {
        //Enable javascript
        content.getSettings().setJavaScriptEnabled(true);

        //Set webkit url
        content.loadUrl(getResources().getString(R.string.last_news_details_url).replace("[id]", lastNewsID));

        // onPageFinished hides the progress bar once the page has loaded.
        content.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
    }
}
