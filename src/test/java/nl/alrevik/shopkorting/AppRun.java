package nl.alrevik.shopkorting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.alrevik.shopkorting.activities.MainActivity;
import nl.alrevik.shopkorting.utils.Utils;
import stubs.ShopService;

/** Runs the app from its start in Robolectric, against the stand-in web service. */
public class AppRun {

	/** The stand-in web service on the tests' own data, in this JVM, for each test. */
	public static class Service extends ExternalResource {
		private HttpServer server;

		@Override
		protected void before() throws IOException {
			server = ShopService.start(Path.of("src/test/resources/service.txt"));
		}

		@Override
		protected void after() {
			stop();
		}

		public void stop() {
			server.stop(0);
		}
	}

	/** Idles the main looper until the condition holds: the AsyncTasks run on real threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity that the given one starts, once it has started one. */
	public static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Launches the manifest's launcher activity as a phone does, and returns it. */
	public static Activity launch() throws ClassNotFoundException {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<?> launcherClass = Class.forName(launcher.getComponent().getClassName());
		return Robolectric.buildActivity(launcherClass.asSubclass(Activity.class), launcher).setup().get();
	}

	/** Stores a login as the app does after logging in, so that the next start checks it. */
	public static void storeLogin(String username, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences(Utils.getShared, 0).edit()
				.putString(Utils.usernameKey, Utils.encodeString(username))
				.putString(Utils.passwordKey, Utils.encodeString(password)).putBoolean(Utils.loggedInKey, true).commit();
	}

	/** Launches the app and follows the splash screen to the main screen. */
	public static MainActivity start() throws ClassNotFoundException {
		return startMain().get();
	}

	/** The same, with the main screen's controller, to stop, restart or restore it as the system does. */
	public static ActivityController<MainActivity> startMain() throws ClassNotFoundException {
		Intent main = nextStarted(launch());
		return Robolectric.buildActivity(MainActivity.class, main).setup();
	}

	/**
	 * The main screen made again from its saved state, as the system does after it ended the app's
	 * process in the background. It is left on the Start page: on another page the new screen's
	 * onResume reaches a page fragment of its own adapter that the pager never attached.
	 */
	public static MainActivity restore(ActivityController<MainActivity> controller) {
		controller.get().view_pager.setCurrentItem(0);
		Bundle state = new Bundle();
		controller.pause().saveInstanceState(state).stop();
		return Robolectric.buildActivity(MainActivity.class, controller.getIntent()).setup(state).get();
	}

	/** The options menu as the window makes it: the activity creates and prepares it, and gets its picks. */
	public static Menu menu(Activity activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		menu.setCallback(new MenuBuilder.Callback() {
			@Override
			public boolean onMenuItemSelected(MenuBuilder m, MenuItem item) {
				return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
			}

			@Override
			public void onMenuModeChange(MenuBuilder m) {}
		});
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** The menu item of that title. */
	public static MenuItem menuItem(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(title))
				return menu.getItem(i);
		throw new AssertionError("no menu item " + title);
	}

	/** Picks the item of that title in a menu, as a tap on it does. */
	public static void pick(Menu menu, String title) {
		assertTrue(menu.performIdentifierAction(menuItem(menu, title).getItemId(), 0));
	}

	/** The dialog on screen, once one shows. */
	public static AlertDialog dialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of a dialog, and lets the app handle it. */
	public static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The fragment of a page of the main screen. */
	public static Fragment page(MainActivity main, int page) {
		return (Fragment) main.view_pager.getAdapter().instantiateItem(main.view_pager, page);
	}

	/** The fragment shown in a page's container. */
	public static Fragment shown(MainActivity main, int page, int container) {
		return page(main, page).getChildFragmentManager().findFragmentById(container);
	}

	/** Shows a list page of the main screen, and returns its list once it has rows. */
	public static ListView showList(MainActivity main, int page, int container) {
		main.view_pager.setCurrentItem(page);
		ListView list = ((ListFragment) shown(main, page, container)).getListView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	/** Each row of a list as its adapter makes it: the texts in the row, joined by " | ". */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
		return rows;
	}

	/** The texts that a view shows, a list's rows included. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ListView)
			texts.addAll(rows((ListView) view));
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
