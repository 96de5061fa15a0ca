/*
 * Shows the latest news as a list and loads it in the background: getLastNews checks the
 * connection, cancels any running RetrieveFeedTask and starts a new one, whose result is read from
 * the DataHolder singleton into the adapter's list. The refresh flag, set while a fetch runs,
 * makes the options menu show a progress view in place of the category icon. Each category entry
 * in that menu starts a fetch for that category's URL. onStop cancels a running task and onStart
 * repeats it from the saved url, while tapping a row replaces the list with a detail fragment for
 * that item.
 */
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
import nl.alrevik.shopkorting.adapters.LastNewsItemsAdapter;
import nl.alrevik.shopkorting.holders.CategoriesHolder;
import nl.alrevik.shopkorting.holders.LastNewsHolder;
import nl.alrevik.shopkorting.utils.APIManager;
import nl.alrevik.shopkorting.utils.CallBack;
import nl.alrevik.shopkorting.utils.DataHolder;
import nl.alrevik.shopkorting.utils.HttpUtils;
import nl.alrevik.shopkorting.utils.Utils;

public class LastNewsFragment extends SherlockListFragment {

    RetrieveFeedTask retrieveFeed;
    LastNewsItemsAdapter adapter;
    List<LastNewsHolder> items;
    DataHolder data;

    /**
     * True from the moment a RetrieveFeedTask is built until its result is handled; a cancelled
     * task leaves it true, which onStart uses to fetch again.
     */
    Boolean refresh = false;

    /**
     * The url of the latest fetch, so that onStart can run a fetch again that onStop cancelled.
     */
    String url;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // DataHolder is a shared singleton, and this fragment reads both the news and the
        // categories back from it.
        if (data == null) { data = DataHolder.getInstance(); }
        setHasOptionsMenu(true);

        // The adapter keeps a reference to items, so onPostExecute refills this same list rather
        // than making a new one.
        items = new ArrayList<LastNewsHolder>();
        adapter = new LastNewsItemsAdapter(getActivity(), R.layout.last_news_item, items);
        setListAdapter(adapter);

        // Each time onActivityCreated runs, a fetch of the main news URL without a category
        // starts.
        getLastNews(getResources().getString(R.string.last_news_url));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.last_news_fragment, container, false);
    }

    private void getLastNews(final String url) {
        // Without a connection no task starts and the url field keeps its earlier value; the
        // dialog's callback calls this method again with the same url, so each retry repeats the
        // connection check.
        if (HttpUtils.checkInternetStatus(getActivity())) {
            this.url = url;
            // A fetch that is still running for an earlier pick is dropped
            if (retrieveFeed != null) {
                retrieveFeed.cancel(true);
            }
            retrieveFeed = new RetrieveFeedTask();
            retrieveFeed.execute(url);
        }
        else {
            //No internet available, tell the user
            Utils.createDialog(getActivity(), getResources().getString(R.string.no_internet_connection),
                    getResources().getString(R.string.dialog_yes),
                    getResources().getString(R.string.dialog_no),
                    new CallBack() {
                        @Override
                        public void callbackCall() {
                            //Callback to try again
                            getLastNews(url);
                        }
                    }, true);
        }
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {

        //Create new details fragment
        LastNewsDetailFragment newFragment = new LastNewsDetailFragment();
        //Set id so we know which article to show
        newFragment.lastNewsID = items.get(position).nieuwsid;

        //Replace and add to backstack
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, 0, 0, R.anim.slide_out_up)
                .replace(R.id.last_news_container, newFragment)
                .addToBackStack("toLastNewsDetail")
                .commit();
    }

    /**
     * Runs the API call off the UI thread and returns 0 for success; onPostExecute then reads the
     * news from DataHolder rather than from the task's result.
     */
    class RetrieveFeedTask extends AsyncTask<String, Void, Integer> {
        /**
         * The constructor runs on the UI thread inside getLastNews, so setting refresh and
         * invalidating the menu here swaps the category icon for the progress view before the
         * fetch starts.
         */
        public RetrieveFeedTask () {
            refresh = true;
            getActivity().supportInvalidateOptionsMenu();
        }

        protected Integer doInBackground(String... url) {

            //Any non-zero result is treated as an error
            int result = 1;

            try {
                APIManager api = new APIManager();
                // Only url[0] is read; the only execute call passes one url.
                result = api.getLastNews(url[0]);
            } catch (Exception e) {
                // An exception leaves result at 1, so onPostExecute shows the error dialog.
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(Integer result) {
            // The Integer is unboxed for the comparison; 0 means success and any other value shows
            // the error dialog.
            if (result == 0) {
                if (data.getLastNews() != null) {
                    //Delete current list and fill with new items
                    items.clear();
                    // The list is replaced in place, and notifyDataSetChanged makes the adapter
                    // redraw its rows from it.
                    items.addAll(data.getLastNews());
                    adapter.notifyDataSetChanged();
                    refresh = false;
                    // Invalidating the menu after clearing refresh rebuilds it with the category
                    // icon again.
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
            else {
                Utils.createDialog(
                        getActivity(),
                        getResources().getString(R.string.error_receiving_data),
                        getResources().getString(R.string.dialog_ok));
                refresh = false;
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no result is
        // applied after the fragment stops, and refresh stays true until onStart fetches again.
        if (retrieveFeed != null) {
            retrieveFeed.cancel(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A fetch that onStop cancelled before its result came runs again.
        if (refresh && retrieveFeed.isCancelled()) {
            // refresh is only set in the RetrieveFeedTask constructor, so when it is true
            // retrieveFeed is not null; url holds the last url getLastNews accepted, so a category
            // fetch cancelled by onStop resumes with the same category.
            getLastNews(url);
        }
    }

    /**
     * Rebuilds the Categorie submenu each time the menu is invalidated: a progress view while
     * refresh is true, otherwise the categories icon, then one entry per category from DataHolder.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        List<CategoriesHolder> lastNewsCategories = data.getLastNewsCategories();

        SubMenu sub = menu.addSubMenu("Categorie");
        sub.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (refresh) {
            sub.getItem().setActionView(R.layout.actionbar_indeterminate_progress);
        }
        else {
            sub.getItem()
                    .setIcon(getResources().getDrawable(R.drawable.ic_action_categories));
        }

        for (int i = 0; i < lastNewsCategories.size(); i++) {
            // Each entry gets id and order i, so the order maps back to the category's index; for
            // example, the third category has order 2, and its click reads
            // getLastNewsCategories().get(2).
            sub.add(0, i, i, lastNewsCategories.get(i).name);
            sub.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The category URL is the main news URL, then the categorized part, then the
                    // categoryid, joined in that order; the category list is read again at click
                    // time.
                    getLastNews(getResources().getString(R.string.last_news_url) +
                            getResources().getString(R.string.last_news_categorized) +
                            data.getLastNewsCategories().get(menuItem.getOrder()).categoryid);
                    return true;
                }
            });
        }

        super.onCreateOptionsMenu(sub, inflater);
    }
}
