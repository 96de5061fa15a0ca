/*
 * Tests the shops page, the third tab: its rows and category submenu, the shop detail fragment and
 * its web view clients, and the username the shop URL carries when logged in. Each test calls
 * startOnShopsPage itself rather than relying on a Before method, because one test must store a
 * login before the app starts. openShop taps a row and waits for the detail fragment to replace
 * the list in the page's container.
 */
package nl.alrevik.shopkorting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SubMenu;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import nl.alrevik.shopkorting.activities.MainActivity;
import nl.alrevik.shopkorting.fragments.ShopsDetailFragment;
import nl.alrevik.shopkorting.fragments.ShopsFragment;
import nl.alrevik.shopkorting.utils.DataHolder;

@RunWith(RobolectricTestRunner.class)
public class ShopsFragmentTest {

	@Rule
	public final AppRun.Service service = new AppRun.Service();

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ListView list;

	private void startOnShopsPage() throws Exception {
		controller = AppRun.startMain();
		main = controller.get();
		list = AppRun.showList(main, 2, R.id.shops_container);
	}

	/** Taps a shop, and returns the web view of its page. */
	private WebView openShop(int row) {
		// performItemClick takes a row view, a position and an id; the adapter's own view for that
		// row is passed, with the id equal to the position.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AppRun.waitFor(() -> AppRun.shown(main, 2, R.id.shops_container) instanceof ShopsDetailFragment);
		return (WebView) AppRun.shown(main, 2, R.id.shops_container).getView().findViewById(R.id.shops_detail_webview);
	}

	@Test
	public void rowsAndCategorySubmenu() throws Exception {
		startOnShopsPage();
		// Rows read as shop name and percentage, joined by " | ".
		assertEquals(Arrays.asList("Kledingzaak | 6%", "Reisbureau | 4%", "Schoenwinkel | 3%"), AppRun.rows(list));

		SubMenu categories = AppRun.menuItem(AppRun.menu(main), "Categories").getSubMenu();
		assertEquals("Mode", categories.getItem(0).getTitle());
		assertEquals("Reizen", categories.getItem(1).getTitle());
		AppRun.pick(categories, "Reizen");
		// Picking a category fetches again; the wait ends once one row remains.
		AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("Reisbureau | 4%"), AppRun.rows(list));
		// DataHolder's shop list holds the filtered result, and the shop's extra info keeps both
		// entries in their order.
		assertEquals(Arrays.asList("Visum nodig", "Reisverzekering"), DataHolder.getInstance().getShops().get(0).extrainfo);
	}

	@Test
	public void shopPageLinkOpensOutsideAndConfirmAsks() throws Exception {
		startOnShopsPage();
		WebView webview = openShop(0);
		assertEquals("http://localhost:8765/winkels/winkel?id=5", shadowOf(webview).getLastLoadedUrl());

		String link = "http://localhost:8765/uitleg?winkel=5";
		// True means the web view does not load the link itself; the app starts an ACTION_VIEW
		// intent for it instead.
		assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, link));
		Intent outside = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(link, outside.getDataString());

		boolean[] confirmed = new boolean[1];
		// The result's listener records the answer that the dialog gives back.
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		// Returning true means the app shows its own dialog and answers through the given result.
		assertTrue(shadowOf(webview).getWebChromeClient().onJsConfirm(webview, link, "Naar Kledingzaak?", result));
		AlertDialog dialog = AppRun.dialog();
		assertEquals("Naar Kledingzaak?", shadowOf(dialog).getMessage().toString());
		AppRun.press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(confirmed[0]);

		// Back on the dialog answers the page's script with cancel
		JsResult back = new JsResult(r -> {});
		shadowOf(webview).getWebChromeClient().onJsConfirm(webview, link, "Naar Kledingzaak?", back);
		// Back on the dialog cancels it; idling the main looper runs the listener that answers the
		// page's script.
		AppRun.dialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(back).wasCancelled());

		// Back pops the detail fragment, which brings the list back into the container.
		main.onBackPressed();
		AppRun.waitFor(() -> AppRun.shown(main, 2, R.id.shops_container) instanceof ShopsFragment);
	}

	@Test
	public void shopPageCarriesUsernameWhenLoggedIn() throws Exception {
		// The login is stored before the app starts, so the shops page sees it on its first load.
		AppRun.storeLogin("anna", "geheim");
		startOnShopsPage();
		String page = "http://localhost:8765/winkels/winkel?id=6&gebruiker=anna";
		// Row 1 is the second shop, and its URL carries the stored username as a parameter.
		assertEquals(page, shadowOf(openShop(1)).getLastLoadedUrl());

		// the shop's page comes back when the system makes the screen again from its saved state
		main = AppRun.restore(controller);
		// After the restore, the page's container must still hold the detail fragment with the
		// same URL, username included.
		assertEquals(page, shadowOf((WebView) AppRun.shown(main, 2, R.id.shops_container).getView()
				.findViewById(R.id.shops_detail_webview)).getLastLoadedUrl());
	}
}
