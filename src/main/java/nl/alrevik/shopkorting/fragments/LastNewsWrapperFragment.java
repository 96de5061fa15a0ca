/*
 * Hosts the last-news list as a child fragment in last_news_container, so that inside this page
 * the list can be swapped for a detail fragment. It also passes the options menu call on to the
 * list child while that child is in the container.
 */
package nl.alrevik.shopkorting.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import nl.alrevik.shopkorting.R;

public class LastNewsWrapperFragment extends SherlockFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a saved state the child fragments come back by themselves.
        if (savedInstanceState == null) {
            LastNewsFragment list = new LastNewsFragment();
            getChildFragmentManager().beginTransaction().add(R.id.last_news_container, list).commit();
        }

        // With this flag set, the host calls onCreateOptionsMenu here, which is the path by which
        // the child's category menu is added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.last_news_wrapper, container, false);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // After a row tap the container holds a LastNewsDetailFragment, so the instanceof check
        // fails and nothing is forwarded while the detail is shown.
        Fragment fragmentContainer = getChildFragmentManager().findFragmentById(R.id.last_news_container);
        LastNewsFragment lastNewsChildfragment;

        if (fragmentContainer instanceof LastNewsFragment) {
            lastNewsChildfragment = (LastNewsFragment) getChildFragmentManager().findFragmentById(R.id.last_news_container);
            // isAdded guards the forward, because the child's menu code calls getResources, which
            // needs the fragment attached.
            if(lastNewsChildfragment.isAdded())
                lastNewsChildfragment.onCreateOptionsMenu(menu, inflater);
        }
    }
}
