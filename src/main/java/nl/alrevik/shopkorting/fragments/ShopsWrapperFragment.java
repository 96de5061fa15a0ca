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

public class ShopsWrapperFragment extends SherlockFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates a ShopsFragment new instance and then adds that
		// fragment to the shops_container, unless the child fragments
		// come back from the saved state
		if (savedInstanceState == null) {
			ShopsFragment list = new ShopsFragment();

			getChildFragmentManager().beginTransaction().add(R.id.shops_container, list).commit();
		}

		// Tell the options menu that this fragment will have items
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shops_wrapper, container, false);
	}

	// For the action bar
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Get the current child fragment
		Fragment childFragment = getChildFragmentManager().findFragmentById(R.id.shops_container);

		// Check if the current fragment is the shop fragment
		// to use the proper onCreateOptionsMenu
		if (childFragment instanceof ShopsFragment) {

			// Make a shops fragment object
			ShopsFragment shopsChildFragment = (ShopsFragment) getChildFragmentManager().findFragmentById(R.id.shops_container);

			// Make sure it added into our activity before calling its
			// onCreateOptionsMenu method
			if (shopsChildFragment.isAdded()) {
				shopsChildFragment.onCreateOptionsMenu(menu, inflater);
			}
		}
	}
}
