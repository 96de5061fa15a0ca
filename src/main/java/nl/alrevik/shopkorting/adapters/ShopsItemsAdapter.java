/*
 * Binds a list of ShopsHolder entries to list rows: the shop's name and korting text go into two
 * text views, and its image is loaded from imgUrl into the row's image view through the shared
 * Universal Image Loader instance. The adapter holds the caller's list, so changes there show
 * after notifyDataSetChanged.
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
import nl.alrevik.shopkorting.holders.ShopsHolder;

public class ShopsItemsAdapter extends ArrayAdapter<ShopsHolder> {
  
    /*
     * Custom adapter for the shops list
     * */
  
    private Activity activity;
    //our list with items
    private List <ShopsHolder> items;
    //the resource layout for our list rows
    private int layoutResourceId;
  
    public ShopsItemsAdapter (Activity act, int layoutResourceId, List<ShopsHolder> items) {
        super (act, layoutResourceId, items);
        this.activity = act;
        this.items = items;
        this.layoutResourceId = layoutResourceId;
    }
  
    /**
     * Each call inflates a new row from layoutResourceId against parent without attaching it, then
     * fills it from items.get(position).
     */
    public View getView (int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View row = inflater.inflate(layoutResourceId, parent, false);
      
        //our three views for our three elements
        TextView text1  = (TextView)   row.findViewById(R.id.text1);
        text1.setText(items.get(position).name);

        TextView text2  = (TextView)   row.findViewById(R.id.text2);
        text2.setText(items.get(position).korting);

        ImageView iv = (ImageView)row.findViewById(R.id.listViewImage);
        // The singleton loader fetches imgUrl in the background and sets it into iv later, so the
        // row is returned before the image appears.
        ImageLoader imgLoad = ImageLoader.getInstance();

        imgLoad.displayImage(items.get(position).imgUrl, iv);

        return row;
    }
}
