/*
 * Drives the account creation screen under Robolectric, against the local service that
 * AppRun.Service starts from the tests' data. The first test builds the activity on its own and
 * checks the terms step: the agree button stays disabled until the terms page reports it has
 * finished, and a click then swaps the web view for the three input fields. The second test
 * reaches the screen the way a user does, from the login tab of the main screen's fourth page. It
 * ends by logging in on that tab with the account it created.
 */
package nl.alrevik.shopkorting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import nl.alrevik.shopkorting.activities.CreateAccountActivity;
import nl.alrevik.shopkorting.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

	/**
	 * The rule starts a new service before each test and stops it after, so each test talks to a
	 * newly started service.
	 */
	@Rule
	public final AppRun.Service service = new AppRun.Service();

	/** Lets the terms page finish loading (the page engine's part) and agrees to it. */
	private static Button agree(CreateAccountActivity activity) {
		// Robolectric's WebView loads nothing, so the page-finished callback is called by hand
		// with the URL the activity asked for; the first test shows this is what enables the agree
		// button.
		WebView webview = (WebView) activity.findViewById(R.id.create_account_webview);
		shadowOf(webview).getWebViewClient().onPageFinished(webview, shadowOf(webview).getLastLoadedUrl());
		Button agree = (Button) activity.findViewById(R.id.create_account_agree_btn);
		// This first click accepts the terms; the button is returned because both tests click it
		// again to submit the form.
		agree.performClick();
		return agree;
	}

	private static void fill(CreateAccountActivity activity, String username, String password, String email) {
		((EditText) activity.findViewById(R.id.create_account_username)).setText(username);
		((EditText) activity.findViewById(R.id.create_account_password)).setText(password);
		((EditText) activity.findViewById(R.id.create_account_emailadress)).setText(email);
	}

	@Test
	public void termsPageThenFieldsThenMissingInfoDialog() {
		// setupActivity runs create, start and resume on an activity built without any intent
		// extras.
		CreateAccountActivity activity = Robolectric.setupActivity(CreateAccountActivity.class);
		WebView webview = (WebView) activity.findViewById(R.id.create_account_webview);
		assertEquals(activity.getString(R.string.voorwaarden), shadowOf(webview).getLastLoadedUrl());
		assertFalse(activity.findViewById(R.id.create_account_agree_btn).isEnabled());

		Button agree = agree(activity);
		assertTrue(agree.isEnabled());
		assertEquals(View.GONE, webview.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.create_account_username).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.create_account_password).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.create_account_emailadress).getVisibility());

		// Only the password is empty, so a single missing field is enough to bring up the
		// missing-info dialog.
		fill(activity, "dirk", "", "dirk@example.nl");
		agree.performClick();
		assertEquals(activity.getString(R.string.create_account_missing_info),
				shadowOf(AppRun.dialog()).getMessage().toString());
	}

	@Test
	public void takenUsernameThenCreatedAccountLogsIn() throws Exception {
		MainActivity main = AppRun.start();
		// Page 3 is the fourth tab, whose view holds the login fields and the make-account button.
		main.view_pager.setCurrentItem(3);
		View tab = AppRun.page(main, 3).getView();
		tab.findViewById(R.id.discount_button_make_account).performClick();
		// The click only records the intent; the account screen is then built from that intent by
		// hand.
		Intent next = shadowOf(main).getNextStartedActivity();
		CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class, next).setup().get();
		Button create = agree(activity);

		// This username is refused as already taken; pressing the dialog's positive button closes
		// it so the form can be sent again.
		fill(activity, "anna", "nieuw", "anna2@example.nl");
		create.performClick();
		AlertDialog dialog = AppRun.dialog();
		assertEquals(activity.getString(R.string.create_account_already_exists), shadowOf(dialog).getMessage().toString());
		AppRun.press(dialog, AlertDialog.BUTTON_POSITIVE);

		fill(activity, "dirk", "fiets", "dirk@example.nl");
		create.performClick();
		// Creation runs in the background, so the test polls until the activity finishes itself,
		// which happens on success.
		AppRun.waitFor(activity::isFinishing);
		assertEquals(activity.getString(R.string.create_account_account_created), ShadowToast.getTextOfLatestToast());

		((EditText) tab.findViewById(R.id.discount_username)).setText("dirk");
		((EditText) tab.findViewById(R.id.discount_password)).setText("fiets");
		// The tab view kept from before the account screen is used directly; the logged-in section
		// shows once the login request returns.
		tab.findViewById(R.id.discount_button_login).performClick();
		AppRun.waitFor(() -> tab.findViewById(R.id.discount_linear_loggedin).getVisibility() == View.VISIBLE);
	}
}
