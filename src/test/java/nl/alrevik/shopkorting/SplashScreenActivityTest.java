/*
 * Robolectric tests for the splash screen: after it starts, it must load the news and shop
 * category lists into the DataHolder singleton and then open MainActivity. Further cases cover a
 * stored login checked against the service, a service failure, a missing network and a load
 * interrupted by leaving the screen. The AppRun rule field and the shared preferences read in the
 * @Before method are shared by every test.
 */
package nl.alrevik.shopkorting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import nl.alrevik.shopkorting.activities.MainActivity;
import nl.alrevik.shopkorting.activities.SplashScreenActivity;
import nl.alrevik.shopkorting.holders.CategoriesHolder;
import nl.alrevik.shopkorting.utils.DataHolder;
import nl.alrevik.shopkorting.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	/**
	 * serviceErrorShowsDialogAndOkCloses calls stop() on this rule before launching, and that is
	 * what leads to the receiving-data error dialog it asserts.
	 */
	@Rule
	public final AppRun.Service service = new AppRun.Service();

	private SharedPreferences shared;

	@Before
	public void preferences() {
		// Mode 0 is Context.MODE_PRIVATE. The tests read Utils.loggedInKey from this file to see
		// the outcome of the login check.
		shared = RuntimeEnvironment.getApplication().getSharedPreferences(Utils.getShared, 0);
	}

	@Test
	public void loadsBothCategoryListsThenOpensMain() throws Exception {
		// Both lists are cleared first because the singleton outlives a single test, so the
		// asserted names can only come from this launch's load.
		DataHolder.getInstance().setLastNewsCategories(null);
		DataHolder.getInstance().setShopsCategories(null);

		assertEquals(MainActivity.class.getName(), AppRun.nextStarted(AppRun.launch()).getComponent().getClassName());
		assertEquals("[Acties, Nieuwe winkels]", names(DataHolder.getInstance().getLastNewsCategories()));
		assertEquals("[Mode, Reizen]", names(DataHolder.getInstance().getShopsCategories()));
	}

	@Test
	public void storedLoginIsCheckedFirst() throws Exception {
		AppRun.storeLogin("anna", "geheim");
		Activity splash = AppRun.launch();
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted(splash).getComponent().getClassName());
		// The default of false means this passes only if the key was actually written as true.
		assertTrue(shared.getBoolean(Utils.loggedInKey, false));
		assertEquals(splash.getString(R.string.login_dialog_loggedin), ShadowToast.getTextOfLatestToast());

		// refused: the logged-in flag is cleared, and the app still goes on
		AppRun.storeLogin("anna", "vergeten");
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted(AppRun.launch()).getComponent().getClassName());
		// The default here is true, so the assertion fails if the key was merely removed: it must
		// be stored explicitly as false.
		assertFalse(shared.getBoolean(Utils.loggedInKey, true));
	}

	@Test
	public void serviceErrorShowsDialogAndOkCloses() throws Exception {
		service.stop();
		Activity splash = AppRun.launch();
		AlertDialog dialog = AppRun.dialog();
		assertEquals(splash.getString(R.string.error_receiving_data), shadowOf(dialog).getMessage().toString());

		AppRun.press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void noNetworkAsksToRetry() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original network info is kept so it can be restored before the retry press, letting
		// the second connectivity check succeed and go on to MainActivity.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity splash = AppRun.launch();
		AlertDialog dialog = AppRun.dialog();
		assertEquals(splash.getString(R.string.no_internet_connection), shadowOf(dialog).getMessage().toString());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		AppRun.press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void loadCancelledByLeavingRunsAgainOnReturn() throws Exception {
		// The paused executor queues AsyncTask work until runAll. The load begun in setup() is
		// therefore still pending when the activity is paused, stopped, restarted and resumed, and
		// MainActivity must still be reached once the queue runs.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		splash.pause().stop();
		splash.restart().resume();
		tasks.runAll();
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted(splash.get()).getComponent().getClassName());
	}

	/**
	 * Collects each holder's name field in list order and uses List.toString, so two categories
	 * give "[Acties, Nieuwe winkels]" and an empty list gives "[]". A null list throws a
	 * NullPointerException in the loop.
	 */
	private static String names(List<CategoriesHolder> categories) {
		List<String> names = new ArrayList<>();
		for (CategoriesHolder category : categories)
			names.add(category.name);
		return names.toString();
	}
}
