/*
 * Checks the main screen's layout and navigation: the four tab titles, the Start page buttons that
 * jump to the other tabs, the single list each restored page holds, and the menu items that open
 * info pages in a web view screen. Web views load nothing under Robolectric, so the page-finished
 * callback is called by hand.
 */
package nl.alrevik.shopkorting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.alrevik.shopkorting.activities.MainActivity;
import nl.alrevik.shopkorting.activities.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public final AppRun.Service service = new AppRun.Service();

	@Test
	public void tabsAndStartPageButtons() throws Exception {
		MainActivity main = AppRun.start();
		List<String> titles = new ArrayList<>();
		for (int page = 0; page < main.view_pager.getAdapter().getCount(); page++)
			titles.add(main.view_pager.getAdapter().getPageTitle(page).toString());
		assertEquals(Arrays.asList("Start", "Laatste nieuws", "Winkels", "Mijn kortingen"), titles);

		int[] buttons = { R.id.lastNewsBtn, R.id.shopsBtn, R.id.myDiscountBtn };
		for (int i = 0; i < buttons.length; i++) {
			// The pager goes back to Start each round because the buttons live on page 0, and
			// button i must move to page i + 1; for example, the third button moves to page 3.
			main.view_pager.setCurrentItem(0);
			AppRun.page(main, 0).getView().findViewById(buttons[i]).performClick();
			assertEquals(i + 1, main.view_pager.getCurrentItem());
		}
	}

	@Test
	public void restoredPagesHoldOneListEach() throws Exception {
		// After a restore, each list page's container must hold exactly one child, so no second
		// list fragment is stacked on the restored one.
		MainActivity main = AppRun.restore(AppRun.startMain());
		assertEquals(1, ((ViewGroup) AppRun.page(main, 1).getView().findViewById(R.id.last_news_container)).getChildCount());
		assertEquals(1, ((ViewGroup) AppRun.page(main, 2).getView().findViewById(R.id.shops_container)).getChildCount());
	}

	@Test
	public void menuOpensInfoPages() throws Exception {
		MainActivity main = AppRun.start();
		String[] items = { "Hoe werkt het?", "Voorwaarden", "Privacybeleid" };
		// The URLs match the menu items by position; their host is the local service the rule
		// starts.
		String[] pages = { "http://localhost:8765/uitleg", "http://localhost:8765/voorwaarden", "http://localhost:8765/privacy" };
		for (int i = 0; i < items.length; i++) {
			AppRun.pick(AppRun.menu(main), items[i]);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());

			WebViewActivity info = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
			WebView webview = (WebView) info.findViewById(R.id.webView);
			assertEquals(pages[i], shadowOf(webview).getLastLoadedUrl());
			// Finishing the page by hand must hide the progress bar.
			shadowOf(webview).getWebViewClient().onPageFinished(webview, pages[i]);
			assertEquals(View.GONE, info.findViewById(R.id.webviewProgressBar).getVisibility());
		}
	}
}
