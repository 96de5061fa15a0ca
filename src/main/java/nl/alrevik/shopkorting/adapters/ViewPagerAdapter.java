/*
 * Supplies the four top-level pages of a ViewPager: the start page, the last-news wrapper, the
 * shops wrapper and the my-discounts page, each with a title at the same index. All four fragments
 * are made once in the constructor, and getItem hands back those same instances.
 */
package nl.alrevik.shopkorting.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import nl.alrevik.shopkorting.fragments.LastNewsWrapperFragment;
import nl.alrevik.shopkorting.fragments.MyDiscountFragment;
import nl.alrevik.shopkorting.fragments.ShopsWrapperFragment;
import nl.alrevik.shopkorting.fragments.StartFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * fragments and pageTitles are parallel lists: index 1 is LastNewsWrapperFragment with the
     * title "Laatste nieuws", so adding a page means adding to both lists in the same order.
     */
    private ArrayList <Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList <String> pageTitles;

    public ViewPagerAdapter(FragmentActivity fa) {
        super(fa.getSupportFragmentManager());

        fragments.add(new StartFragment());
        fragments.add(new LastNewsWrapperFragment());
        fragments.add(new ShopsWrapperFragment());
        fragments.add(new MyDiscountFragment());

        pageTitles = new ArrayList<String>();
        pageTitles.add("Start");
        pageTitles.add("Laatste nieuws");
        pageTitles.add("Winkels");
        pageTitles.add("Mijn kortingen");

        // Each page fragment is set to keep its instance when the activity is re-created.
        for(int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setRetainInstance(true);
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int pos) {
        return fragments.get(pos);
    }

    public CharSequence getPageTitle(int pos) {
        return pageTitles.get(pos);
    }
}
