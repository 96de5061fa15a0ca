/*
 * Tests the account screen opened from the main screen's settings menu item: logging in, what a
 * successful login stores, showing, editing and saving account details, and logging out. Every
 * test starts from the main screen with a fresh service. openAccount picks the menu item, checks
 * that the intent aims at LoginActivity and builds the activity from that intent. Once logged in,
 * the screen reuses its username and password fields for account details, which the second test
 * reads back through text().
 */
package nl.alrevik.shopkorting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import nl.alrevik.shopkorting.activities.CreateAccountActivity;
import nl.alrevik.shopkorting.activities.LoginActivity;
import nl.alrevik.shopkorting.activities.MainActivity;
import nl.alrevik.shopkorting.utils.AsyncManager;
import nl.alrevik.shopkorting.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public final AppRun.Service service = new AppRun.Service();

	private MainActivity main;

	@Before
	public void startApp() throws Exception {
		// The splash screen is followed to the main screen before each test, so openAccount has a
		// menu to pick from.
		main = AppRun.start();
	}

	/** Opens the account screen from the main screen's menu. */
	private LoginActivity openAccount() {
		// The item is looked up by the title from the string resource, so the lookup follows the
		// app's own text.
		AppRun.pick(AppRun.menu(main), main.getString(R.string.action_settings));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	private static String text(LoginActivity account, int id) {
		return ((TextView) account.findViewById(id)).getText().toString();
	}

	private static void type(LoginActivity account, int id, String text) {
		((EditText) account.findViewById(id)).setText(text);
	}

	private static EditText password(LoginActivity account) {
		return (EditText) account.findViewById(R.id.login_password);
	}

	/**
	 * Typing and clicking only starts the request; each caller waits for the result itself.
	 */
	private void login(LoginActivity account, String username, String password) {
		type(account, R.id.login_username, username);
		type(account, R.id.login_password, password);
		account.findViewById(R.id.login_button_login).performClick();
	}

	@Test
	public void wrongThenRightLoginIsStored() {
		LoginActivity account = openAccount();
		// Before login, this button starts the account creation screen; once logged in, the same
		// button saves changes, as the second test shows.
		account.findViewById(R.id.login_button_make_account).performClick();
		assertEquals(CreateAccountActivity.class.getName(),
				shadowOf(account).getNextStartedActivity().getComponent().getClassName());

		// A wrong password brings up the error dialog; its positive button closes it so the second
		// try can run.
		login(account, "anna", "fout");
		AlertDialog dialog = AppRun.dialog();
		assertEquals(account.getString(R.string.login_dialog_wrong_username_or_password), shadowOf(dialog).getMessage().toString());
		AppRun.press(dialog, AlertDialog.BUTTON_POSITIVE);

		login(account, "anna", "geheim");
		// A successful login finishes the screen once the background request returns.
		AppRun.waitFor(account::isFinishing);
		assertEquals(account.getString(R.string.login_dialog_loggedin), ShadowToast.getTextOfLatestToast());
		SharedPreferences shared = account.getSharedPreferences(Utils.getShared, 0);
		assertTrue(shared.getBoolean(Utils.loggedInKey, false));
		// Both username and password are stored encoded; decodeString must give back exactly what
		// was typed.
		assertEquals("anna", Utils.decodeString(shared.getString(Utils.usernameKey, null)));
		assertEquals("geheim", Utils.decodeString(shared.getString(Utils.passwordKey, null)));
	}

	@Test
	public void accountShowsSavesAndLogsOut() {
		LoginActivity account = openAccount();
		login(account, "anna", "geheim");
		AppRun.waitFor(account::isFinishing);

		LoginActivity details = openAccount();
		// Opening the screen while logged in fetches the account details in the background, and
		// the wait ends when the first field shows them.
		AppRun.waitFor(() -> text(details, R.id.login_username).equals("Anna"));
		assertEquals("de Vries", text(details, R.id.login_password));
		assertEquals("NL00TEST0123456789", text(details, R.id.login_account_number));
		// Only the class bits are compared: while it shows a name the field is plain text, and the
		// masked variation returns after logout.
		assertEquals(InputType.TYPE_CLASS_TEXT, password(details).getInputType() & InputType.TYPE_MASK_CLASS);

		type(details, R.id.login_username, "Annie");
		type(details, R.id.login_password, "van Dam");
		type(details, R.id.login_account_number, "NL11TEST2222333344");
		// Saving is a background request whose toast is the only sign it has completed, so the
		// test polls for that toast.
		details.findViewById(R.id.login_button_make_account).performClick();
		AppRun.waitFor(() -> details.getString(R.string.login_saved_account_changes).equals(ShadowToast.getTextOfLatestToast()));

		// A third opening fetches the details anew, so the edited values must come back from the
		// service, not from the old fields.
		LoginActivity saved = openAccount();
		AppRun.waitFor(() -> text(saved, R.id.login_username).equals("Annie"));
		assertEquals("van Dam", text(saved, R.id.login_password));
		assertEquals("NL11TEST2222333344", text(saved, R.id.login_account_number));

		saved.findViewById(R.id.login_button_logout).performClick();
		// The default of true means this check passes only if the flag is stored as false, not
		// merely removed.
		assertFalse(saved.getSharedPreferences(Utils.getShared, 0).getBoolean(Utils.loggedInKey, true));
		assertEquals(saved.getString(R.string.login_info), text(saved, R.id.login_info_tv));
		assertEquals(View.GONE, saved.findViewById(R.id.login_account_number).getVisibility());
		assertEquals(View.VISIBLE, saved.findViewById(R.id.login_button_login).getVisibility());
		assertEquals("", text(saved, R.id.login_username));
		// Here the full input type is compared, so the field must be back to a masked password.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password(saved).getInputType());
	}

	@Test
	public void reservedCharactersInPasswordLogIn() {
		LoginActivity account = openAccount();
		// The password holds & and =, which carry meaning in form and query encoding; the login
		// succeeds only if they reach the service unchanged.
		login(account, "eva", "p&q=r");
		AppRun.waitFor(account::isFinishing);
	}

	@Test
	public void eachManagerCallKeepsItsOwnCallbacks() {
		// The manager is used directly, with the main screen as its context, outside any screen
		// flow.
		AsyncManager manager = new AsyncManager(main);
		List<String> done = new ArrayList<>();
		// Only the third callback of each call records anything; the other two are left empty.
		manager.getAccountData("anna", "geheim", () -> {}, () -> {}, () -> done.add("account"));
		manager.getAccountCashback("anna", "geheim", () -> {}, () -> {}, () -> done.add("cashback"));
		AppRun.waitFor(() -> done.size() == 2);
		// Each entry must appear once and in call order, so neither call's callbacks replaced the
		// other's.
		assertEquals(Arrays.asList("account", "cashback"), done);
	}
}
