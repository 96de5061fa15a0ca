package nl.alrevik.shopkorting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.alrevik.shopkorting.activities.CreateAccountActivity;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

	@Test
	public void termsPageThenFieldsThenMissingInfoDialog() {
		CreateAccountActivity activity = Robolectric.setupActivity(CreateAccountActivity.class);
		WebView webview = (WebView) activity.findViewById(R.id.create_account_webview);
		Button agree = (Button) activity.findViewById(R.id.create_account_agree_btn);

		assertEquals(activity.getString(R.string.voorwaarden), shadowOf(webview).getLastLoadedUrl());
		assertFalse(agree.isEnabled());

		// the page engine's part: the terms page has loaded
		shadowOf(webview).getWebViewClient().onPageFinished(webview, shadowOf(webview).getLastLoadedUrl());
		assertTrue(agree.isEnabled());

		agree.performClick();
		assertEquals(View.GONE, webview.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.create_account_username).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.create_account_password).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.create_account_emailadress).getVisibility());

		agree.performClick();
		assertEquals(activity.getString(R.string.create_account_missing_info),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
