package nl.alrevik.shopkorting.fragments;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;

public class BaseFragment extends SherlockFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    //Short method for finding views in the fragment's layout
    //to make code easier to read
    public View findViewById(int id) {
        // getView() is null before onCreateView returns and after the view is destroyed, so call
        // this only while the view exists.
        return getView().findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
