/*
 * Binds a list of AccountCashbackHolder entries to list rows, putting the entry's date, name and
 * cashback into three text views. The adapter keeps the caller's list reference, so the rows
 * follow changes to that list after notifyDataSetChanged.
 */
package nl.alrevik.shopkorting.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.alrevik.shopkorting.R;
import nl.alrevik.shopkorting.holders.AccountCashbackHolder;

public class MyDiscountItemsAdapter extends ArrayAdapter<AccountCashbackHolder> {
  
    /*
     * Custom adapter for the my discounts list
     * */
  
    private Activity activity;
    //our list with items
    private List <AccountCashbackHolder> items;
    //the resource layout for our list rows
    private int layoutResourceId;
  
    public MyDiscountItemsAdapter (Activity act, int layoutResourceId, List<AccountCashbackHolder> items) {
        super (act, layoutResourceId, items);
        this.activity = act;
        this.items = items;
        this.layoutResourceId = layoutResourceId;
    }
  
    /**
     * Inflates a fresh row for each position against parent without attaching it, then sets the
     * three texts straight from items.get(position), with no formatting added here.
     */
    public View getView (int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View row = inflater.inflate(layoutResourceId, parent, false);
      
        //our three views for our three elements
        TextView date  = (TextView)   row.findViewById(R.id.discount_date);
        date.setText(items.get(position).date);

        TextView name  = (TextView)   row.findViewById(R.id.discount_name);
        name.setText(items.get(position).name);

        TextView cashback  = (TextView)   row.findViewById(R.id.discount_cashback);
        cashback.setText(items.get(position).cashback);

        return row;
    }
}
