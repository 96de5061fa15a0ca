/*
 * Start screen that inflates start_fragment and turns its three image buttons into shortcuts to
 * pages of the host MainActivity's view_pager. Views are looked up in onActivityCreated, and
 * linkUI must run before setListeners, which uses the fields linkUI sets.
 */
package nl.alrevik.shopkorting.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import nl.alrevik.shopkorting.R;
import nl.alrevik.shopkorting.activities.MainActivity;

public class StartFragment extends BaseFragment {

	ImageView lastNewsBtn, shopsBtn, myDiscountBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.start_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); 

        linkUI();
        setListeners();
	}
	
	public void linkUI() {
		
		lastNewsBtn = (ImageView) findViewById(R.id.lastNewsBtn);
		shopsBtn = (ImageView) findViewById(R.id.shopsBtn);
		myDiscountBtn = (ImageView) findViewById(R.id.myDiscountBtn);
		
	}
	
	public void setListeners() {
		
		// Each listener casts getActivity() to MainActivity, so any other host activity throws
		// ClassCastException; the three buttons select pages 1, 2 and 3.
		lastNewsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lastnews
				((MainActivity) getActivity()).view_pager.setCurrentItem(1);
			}
		});
		
		shopsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shops
				((MainActivity) getActivity()).view_pager.setCurrentItem(2);
			}
		});
		
		myDiscountBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// My discount
				((MainActivity) getActivity()).view_pager.setCurrentItem(3);
			}
		});
	}
	
}
