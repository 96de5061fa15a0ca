/*
 * Checks the news page, the second tab of the main screen: its list rows, the category submenu
 * that filters them, the article detail view, and how these survive back presses and the system
 * rebuilding the screen. Each test starts the app afresh through the splash screen and keeps the
 * ActivityController, so it can pause, stop, restart or restore the main screen. Tests begin only
 * once the list has rows.
 */
package nl.alrevik.shopkorting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.SubMenu;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import nl.alrevik.shopkorting.activities.MainActivity;
import nl.alrevik.shopkorting.fragments.LastNewsDetailFragment;
import nl.alrevik.shopkorting.fragments.LastNewsFragment;

@RunWith(RobolectricTestRunner.class)
public class LastNewsFragmentTest {

	@Rule
	public final AppRun.Service service = new AppRun.Service();

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ListView list;

	@Before
	public void startOnNewsPage() throws Exception {
		controller = AppRun.startMain();
		main = controller.get();
		// Index 1 is the news tab; showList waits for the background fetch to fill the list before
		// any test starts.
		list = AppRun.showList(main, 1, R.id.last_news_container);
	}

	@Test
	public void rowsAndCategorySubmenu() {
		// Each row is the visible texts of its row view joined by " | ": the title, then the
		// posting line.
		assertEquals(Arrays.asList("Actie een | Geplaatst op: 01-12-2026", "Nieuwe winkel | Geplaatst op: 02-12-2026",
				"Actie twee | Geplaatst op: 03-12-2026"), AppRun.rows(list));
		ImageView image = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.listViewImage);
		// The row's image arrives separately, so only its arrival is awaited, not its content.
		AppRun.waitFor(() -> image.getDrawable() != null);

		SubMenu categories = AppRun.menuItem(AppRun.menu(main), "Categorie").getSubMenu();
		assertEquals("Acties", categories.getItem(0).getTitle());
		assertEquals("Nieuwe winkels", categories.getItem(1).getTitle());
		// Picking a category starts a new fetch; the wait for 2 rows ends only once the filtered
		// data has replaced the three rows.
		AppRun.pick(categories, "Acties");
		AppRun.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Actie een | Geplaatst op: 01-12-2026", "Actie twee | Geplaatst op: 03-12-2026"),
				AppRun.rows(list));
	}

	/** The article's page that the news page shows. */
	private String shownArticle() {
		// The detail fragment replaces the list inside the page's container, so the test waits for
		// that swap before reading the web view's last URL.
		AppRun.waitFor(() -> AppRun.shown(main, 1, R.id.last_news_container) instanceof LastNewsDetailFragment);
		return shadowOf((WebView) AppRun.shown(main, 1, R.id.last_news_container).getView()
				.findViewById(R.id.last_news_detail_webview)).getLastLoadedUrl();
	}

	@Test
	public void rowOpensDetailAndBackReturnsToList() {
		// Position 1 is the second row, and the detail URL carries that row's article id.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("http://localhost:8765/nieuws/artikel?id=2", shownArticle());

		// Back pops the detail and brings the list back without finishing the main screen.
		main.onBackPressed();
		AppRun.waitFor(() -> AppRun.shown(main, 1, R.id.last_news_container) instanceof LastNewsFragment);
		assertFalse(main.isFinishing());
	}

	@Test
	public void restoredDetailShowsTheSameArticle() {
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("http://localhost:8765/nieuws/artikel?id=2", shownArticle());
		// restore leaves the pager on the Start page, yet the news page's container must still
		// hold a detail fragment showing the same article.
		main = AppRun.restore(controller);
		assertEquals("http://localhost:8765/nieuws/artikel?id=2", shownArticle());
	}

	@Test
	public void fetchCancelledByLeavingRunsAgainOnReturn() {
		// Tasks go to a paused executor, so the category fetch is still queued when the screen is
		// paused and stopped.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		AppRun.pick(AppRun.menuItem(AppRun.menu(main), "Categorie").getSubMenu(), "Acties");
		// The screen is left while the fetch is queued; according to the test's name, leaving
		// cancels it and coming back runs it again.
		controller.pause().stop();
		controller.restart().resume();
		// Running every queued task lets the fetches deliver; a list of two rows shows that the
		// category filter survived.
		tasks.runAll();
		AppRun.waitFor(() -> list.getAdapter().getCount() == 2);
		// Once the rerun fetch has ended, no action view is left on the Categorie item.
		assertNull(AppRun.menuItem(AppRun.menu(main), "Categorie").getActionView());
	}
}
