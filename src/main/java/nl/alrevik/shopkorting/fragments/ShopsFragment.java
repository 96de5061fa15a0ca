package nl.alrevik.shopkorting.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

import nl.alrevik.shopkorting.R;
import nl.alrevik.shopkorting.adapters.ShopsItemsAdapter;
import nl.alrevik.shopkorting.holders.CategoriesHolder;
import nl.alrevik.shopkorting.holders.ShopsHolder;
import nl.alrevik.shopkorting.utils.APIManager;
import nl.alrevik.shopkorting.utils.CallBack;
import nl.alrevik.shopkorting.utils.DataHolder;
import nl.alrevik.shopkorting.utils.HttpUtils;
import nl.alrevik.shopkorting.utils.Utils;

public class ShopsFragment extends SherlockListFragment {

	DataHolder data;

	List<ShopsHolder> items;
	ShopsItemsAdapter adapter;

	RetrieveFeedTask retrieveFeed;

	Boolean refresh = false;

	// The url of the latest fetch, so that onStart can run a fetch again that onStop cancelled
	String url;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (data == null) {
			data = DataHolder.getInstance();
		}
		// Tell the options menu that this fragment will have items
		setHasOptionsMenu(true);

		items = new ArrayList<ShopsHolder>();

		adapter = new ShopsItemsAdapter(getActivity(), R.layout.shops_item, items);
		setListAdapter(adapter);

		getShops(getResources().getString(R.string.shops_url));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shops_fragment, container, false);
	}

	/**
	 * Gets the list of shops
	 * 
	 * @param url
	 *            The url where the shops list will be retrieved from
	 */
	private void getShops(final String url) {

		if (HttpUtils.checkInternetStatus(getActivity())) {
			this.url = url;
			// A fetch that is still running for an earlier pick is dropped
			if (retrieveFeed != null) {
				retrieveFeed.cancel(true);
			}
			retrieveFeed = new RetrieveFeedTask();
			retrieveFeed.execute(url);
		} else {
			Utils.createDialog(getActivity(), getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.dialog_yes), getResources().getString(R.string.dialog_no), new CallBack() {

				@Override
				public void callbackCall() {
					getShops(url);
				}
			}, true);
		}
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {

		ShopsDetailFragment newFragment = new ShopsDetailFragment();
		newFragment.shopID = items.get(position).shopid;

		getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, 0, 0, R.anim.slide_out_up).replace(R.id.shops_container, newFragment).addToBackStack("toShopsDetail").commit();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (retrieveFeed != null) {
			retrieveFeed.cancel(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// A fetch that onStop cancelled before its result came runs again
		if (refresh && retrieveFeed.isCancelled()) {
			getShops(url);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		List<CategoriesHolder> shopsCategories = data.getShopsCategories();
		SubMenu sub = menu.addSubMenu("Categories");
		sub.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		if (refresh) {
			// set your layout for the item
			sub.getItem().setActionView(R.layout.actionbar_indeterminate_progress);
		} else {
			// set the categories icon for the item
			sub.getItem().setIcon(getResources().getDrawable(R.drawable.ic_action_categories));
		}

		for (int i = 0; i < shopsCategories.size(); i++) {
			sub.add(0, i, i, shopsCategories.get(i).name);

			sub.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					getShops(getResources().getString(R.string.shops_url) + getResources().getString(R.string.shops_categorized) + data.getShopsCategories().get(item.getOrder()).categoryid);
					return true;
				}

			});
		}

		super.onCreateOptionsMenu(sub, inflater);
	}

	/**
	 * Class that fetches the shops and adds them as items of adapter
	 * 
	 */
	class RetrieveFeedTask extends AsyncTask<String, Void, Integer> {

		public RetrieveFeedTask() {
			refresh = true;
			getActivity().supportInvalidateOptionsMenu();
		}

		protected Integer doInBackground(String... urls) {
			Integer response = null;

			// Do some get requests
			try {
				APIManager api = new APIManager();
				response = api.getShops(urls[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result != null && result == 0) {
				// Add the items to the adapter when they are done
				if (data.getShops() != null) {
					items.clear();
					items.addAll(data.getShops());
					adapter.notifyDataSetChanged();
					refresh = false;
					getActivity().supportInvalidateOptionsMenu();
				}
			} else {
				Utils.createDialog(getActivity(), getResources().getString(R.string.error_receiving_data), getResources().getString(R.string.dialog_ok));
				refresh = false;
				getActivity().supportInvalidateOptionsMenu();
			}
		}
	}
}
