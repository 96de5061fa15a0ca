/*
 * Binds a list of LastNewsHolder items to list rows: each row gets the item's title, a
 * posting-date line and an image loaded from the item's URL through the shared Universal Image
 * Loader instance. The adapter keeps the list reference the caller passes in, so the caller
 * changes that list and calls notifyDataSetChanged to refresh the rows.
 */
package nl.alrevik.shopkorting.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import nl.alrevik.shopkorting.R;
import nl.alrevik.shopkorting.holders.LastNewsHolder;

public class LastNewsItemsAdapter extends ArrayAdapter<LastNewsHolder> {
  
    /*
     * Custom adapter for the last news list
     * */
  
    private Activity activity;
    //our list with items
    private List <LastNewsHolder> items;
    //the resource layout for our list rows
    private int layoutResourceId;
  
    public LastNewsItemsAdapter (Activity act, int layoutResourceId, List<LastNewsHolder> items) {
        super (act, layoutResourceId, items);
        this.activity = act;
        this.items = items;
        this.layoutResourceId = layoutResourceId;
    }
  
    /**
     * Inflates a fresh row from layoutResourceId against parent without attaching it, because the
     * ListView attaches the returned row itself, then fills it from items.get(position).
     */
    public View getView (int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View row = inflater.inflate(layoutResourceId, parent, false);
      
        //our three views for our three elements
        TextView text1  = (TextView)   row.findViewById(R.id.text1);
        text1.setText(items.get(position).title);

        TextView text2  = (TextView)   row.findViewById(R.id.text2);
        // The date string goes in unchanged after a fixed label.
        text2.setText("Geplaatst op: " + items.get(position).date);

        ImageView iv = (ImageView)row.findViewById(R.id.listViewImage);
        ImageLoader imgLoad = ImageLoader.getInstance();

        // ImageLoader.getInstance returns one shared loader, which has to be initialised with a
        // configuration before displayImage is called; it loads imgUrl in the background, so the
        // row is returned before the image shows.
        imgLoad.displayImage(items.get(position).imgUrl, iv);

        return row;
    }
}
