/*
 * Tests the cashback tab, the fourth page of the main screen, where logging in loads five lists
 * switched by the segment buttons, and the pay button that asks the service for a payout.
 * startAndLogin fills the tab's own login fields. segment waits until loading is over before it
 * switches and reads the rows. payOut always shows the second segment before pressing pay. One
 * test starts the app twice and clears the stored login between the runs.
 */
package nl.alrevik.shopkorting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import nl.alrevik.shopkorting.activities.MainActivity;
import nl.alrevik.shopkorting.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class MyDiscountFragmentTest {

	@Rule
	public final AppRun.Service service = new AppRun.Service();

	private MainActivity main;
	private View tab;
	private ListView list;

	/** Starts the app, goes to the Mijn kortingen tab and logs in there. */
	private void startAndLogin(String username, String password) throws Exception {
		main = AppRun.start();
		main.view_pager.setCurrentItem(3);
		// Page 3 is the cashback tab; its view holds the login fields, the segment buttons and the
		// list.
		tab = AppRun.page(main, 3).getView();
		list = (ListView) tab.findViewById(R.id.discount_listview);
		login(username, password);
	}

	private void login(String username, String password) {
		((EditText) tab.findViewById(R.id.discount_username)).setText(username);
		((EditText) tab.findViewById(R.id.discount_password)).setText(password);
		tab.findViewById(R.id.discount_button_login).performClick();
	}

	/** Waits for the cashback lists, then shows the one of that segment. */
	private List<String> segment(int button) {
		// Both conditions must hold, the pay button enabled and the progress bar gone, so a list
		// still being loaded is never read.
		AppRun.waitFor(() -> tab.findViewById(R.id.discount_pay_discount_btn).isEnabled()
				&& tab.findViewById(R.id.discount_progressbar).getVisibility() == View.GONE);
		// The click changes which list the list view shows; rows then reads that list through its
		// adapter.
		tab.findViewById(button).performClick();
		return AppRun.rows(list);
	}

	/** Presses the pay button once the lists are loaded, and returns the dialog that answers. */
	private AlertDialog payOut() {
		// The second segment is shown first; the pay-out test shows that this segment holds the
		// cashback a payout requests.
		segment(R.id.discount_button_two);
		tab.findViewById(R.id.discount_pay_discount_btn).performClick();
		return AppRun.dialog();
	}

	@Test
	public void wrongThenRightLoginShowsTheFiveLists() throws Exception {
		startAndLogin("anna", "fout");
		AlertDialog dialog = AppRun.dialog();
		assertEquals(main.getString(R.string.login_dialog_wrong_username_or_password), shadowOf(dialog).getMessage().toString());
		AppRun.press(dialog, AlertDialog.BUTTON_POSITIVE);
		// After a failed login, the not-logged-in section stays visible.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.discount_linear_not_loggedin).getVisibility());

		login("anna", "geheim");
		// The adapter is null until the first list arrives, so the wait checks for null before
		// counting; the first segment holds one row.
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(main.getString(R.string.login_dialog_loggedin), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, tab.findViewById(R.id.discount_linear_not_loggedin).getVisibility());
		// Rows read as date, shop and amount, joined by " | ".
		assertEquals(Arrays.asList("01-12-2026 | Kledingzaak | 2.50"), AppRun.rows(list));
		assertEquals(Arrays.asList("02-11-2026 | Reisbureau | 8.00", "03-11-2026 | Kledingzaak | 4.50"),
				segment(R.id.discount_button_two));
		assertEquals(Arrays.asList("04-10-2026 | Schoenwinkel | 1.00"), segment(R.id.discount_button_three));
		assertEquals(Arrays.asList("05-09-2026 | Reisbureau | 11.00"), segment(R.id.discount_button_four));
		assertEquals(Arrays.asList("06-11-2026 | Schoenwinkel | 0.75"), segment(R.id.discount_button_five));
		// Going back to the first segment shows its one row again, so switching does not lose
		// earlier lists.
		assertEquals(Arrays.asList("01-12-2026 | Kledingzaak | 2.50"), segment(R.id.discount_button_one));
	}

	@Test
	public void payOutRequestsTheAgreedCashback() throws Exception {
		startAndLogin("anna", "geheim");
		AlertDialog dialog = payOut();
		// The payout is answered with both a message and a title taken from string resources.
		assertEquals(main.getString(R.string.discount_payed), shadowOf(dialog).getMessage().toString());
		assertEquals(main.getString(R.string.discount_payed_title), shadowOf(dialog).getTitle().toString());
		AppRun.press(dialog, AlertDialog.BUTTON_POSITIVE);

		// back on the tab, the lists are loaded anew: the agreed cashback is now requested
		main.view_pager.setCurrentItem(1);
		// Moving to page 1 and back to page 3 is what makes the tab load its lists again.
		main.view_pager.setCurrentItem(3);
		// The second segment's two rows now lead the third segment's list, which grows from one
		// row to three, and the second segment is left empty.
		assertEquals(Arrays.asList("02-11-2026 | Reisbureau | 8.00", "03-11-2026 | Kledingzaak | 4.50",
				"04-10-2026 | Schoenwinkel | 1.00"), segment(R.id.discount_button_three));
		assertEquals(Collections.emptyList(), segment(R.id.discount_button_two));
	}

	@Test
	public void payOutRefusedForIncompleteAccountOrTotalNotOverTen() throws Exception {
		startAndLogin("bob", "wachtwoord");
		AlertDialog dialog = payOut();
		// For this account the service refuses the payout with the account-not-complete message.
		assertEquals(main.getString(R.string.discount_account_not_complete), shadowOf(dialog).getMessage().toString());
		AppRun.press(dialog, AlertDialog.BUTTON_POSITIVE);

		// a complete account whose agreed cashback is 10.00 in all
		RuntimeEnvironment.getApplication().getSharedPreferences(Utils.getShared, 0).edit().clear().commit();
		// Clearing the preferences drops the stored login, so the new start shows the login fields
		// again.
		startAndLogin("carla", "sesam");
		assertEquals(Arrays.asList("07-11-2026 | Kledingzaak | 6.00", "08-11-2026 | Reisbureau | 4.00"),
				segment(R.id.discount_button_two));
		// The two rows add up to 6.00 + 4.00 = 10.00, which is not over ten, so the not-payed
		// message comes back.
		assertEquals(main.getString(R.string.discount_not_payed), shadowOf(payOut()).getMessage().toString());
	}
}
