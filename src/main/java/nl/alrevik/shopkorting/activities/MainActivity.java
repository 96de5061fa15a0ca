/*
 * Hosts the app's pages in a ViewPager with a tab strip, and routes the options menu either to the
 * login screen or to WebViewActivity with a URL from resources. The page at index 3 is cast to
 * MyDiscountFragment and refreshed when it is selected and on resume. The back button first pops a
 * detail fragment shown inside the news or shops wrapper page before leaving the activity.
 */
package nl.alrevik.shopkorting.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nl.alrevik.shopkorting.R;
import nl.alrevik.shopkorting.adapters.ViewPagerAdapter;
import nl.alrevik.shopkorting.fragments.LastNewsDetailFragment;
import nl.alrevik.shopkorting.fragments.LastNewsWrapperFragment;
import nl.alrevik.shopkorting.fragments.MyDiscountFragment;
import nl.alrevik.shopkorting.fragments.ShopsDetailFragment;
import nl.alrevik.shopkorting.fragments.ShopsWrapperFragment;

//Main activity that shows the viewpager
public class MainActivity extends SherlockFragmentActivity {
	
	public ViewPager view_pager;
	private PagerTabStrip tabStrip;
    private ViewPagerAdapter viewPagerAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		linkUI();
		setAdapter();
		setListeners();
	}
	
	//link all the components
	private void linkUI()
	{
		view_pager = (ViewPager) findViewById(R.id.view_pager); 
		tabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
		tabStrip.setDrawFullUnderline(true);
		tabStrip.setTabIndicatorColor(Color.parseColor("#90c738"));
	}
	
	//set adapter to pageviewer
	private void setAdapter()
	{
		viewPagerAdapter = new ViewPagerAdapter(this);
		view_pager.setAdapter(viewPagerAdapter);
		// Keeps two pages on each side of the current page in memory instead of ViewPager's
		// default of one.
		view_pager.setOffscreenPageLimit(2);
	}
	
	private void setListeners()
	{
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				//new page is selected refresh page
				if(page == 3)
					((MyDiscountFragment)viewPagerAdapter.getItem(page)).updateUI();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	//when the app is called again, and mydiscountadapter needs to update
	@Override
	public void onResume()
	{
		super.onResume();
		
		//if mydiscount was already opened
		if(view_pager.getCurrentItem() != 0)
			((MyDiscountFragment)viewPagerAdapter.getItem(3)).updateUI();
	}
	
	//when menu button is pressed
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	//when menu item is clicked
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		
		// Each handled item opens a new activity on top of this one; WebViewActivity reads the
		// page address from the "url" extra.
		switch (item.getItemId()) {
		case R.id.action_settings: 
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.action_how: 
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", getResources().getString(R.string.uitleg));
			startActivity(intent);
			break;
		case R.id.action_conditions: 
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", getResources().getString(R.string.voorwaarden));
			startActivity(intent);
			break;
		case R.id.action_privacy_policy:
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", getResources().getString(R.string.privacy_policy));
			startActivity(intent);
		}
		// True is returned for every item, including ids not handled in the switch, so the menu
		// event is always treated as consumed.
		return true;
	}
	
	//when back button is pressed
	@Override
	public void onBackPressed()
	{
		//backbutton pressed is for lastnews, remove if necessary
		if(viewPagerAdapter.getItem(view_pager.getCurrentItem()) instanceof LastNewsWrapperFragment)
		{
			LastNewsWrapperFragment wrapper = ((LastNewsWrapperFragment)viewPagerAdapter.getItem(view_pager.getCurrentItem()));
			
			//which fragment is now visible from wrapper
			if(wrapper.getChildFragmentManager().findFragmentById(R.id.last_news_container) instanceof LastNewsDetailFragment)
				wrapper.getChildFragmentManager().popBackStack();
			else
				super.onBackPressed();
		}
		else if(viewPagerAdapter.getItem(view_pager.getCurrentItem()) instanceof ShopsWrapperFragment)
		{
			ShopsWrapperFragment wrapper = ((ShopsWrapperFragment)viewPagerAdapter.getItem(view_pager.getCurrentItem()));
			
			//which fragment is now visible from wrapper
			if(wrapper.getChildFragmentManager().findFragmentById(R.id.shops_container) instanceof ShopsDetailFragment)
				wrapper.getChildFragmentManager().popBackStack();
			else
				super.onBackPressed();
		}
		else
		{
			super.onBackPressed();
		}
	}
}
