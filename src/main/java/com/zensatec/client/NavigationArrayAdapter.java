package com.zensatec.client;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The entries of the navigation drawer, one text row each; the checked entry is shown activated.
 */
public class NavigationArrayAdapter extends ArrayAdapter<String> {

    public NavigationArrayAdapter(Context context, String[] items) {
        // This layout highlights the checked row only when the list has a choice mode set.
        super(context, android.R.layout.simple_list_item_activated_1, items);
    }
}
