package nl.alrevik.shopkorting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.alrevik.shopkorting.activities.MainActivity;

/**
 * Starts the app as a phone would, against the stand-in web service already running (README),
 * and prints what each page of the main screen shows. Not part of the test run:
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity main = AppRun.start();
		for (int page = 0; page < main.view_pager.getAdapter().getCount(); page++) {
			main.view_pager.setCurrentItem(page);
			long settled = System.currentTimeMillis() + 1000;
			AppRun.waitFor(() -> System.currentTimeMillis() > settled);
			System.out.println("== " + main.view_pager.getAdapter().getPageTitle(page));
			for (String text : AppRun.texts(AppRun.page(main, page).getView()))
				System.out.println("   " + text);
		}
	}
}
