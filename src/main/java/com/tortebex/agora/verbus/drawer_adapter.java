/*
 * Feeds a drawer ListView: the row count and each item come from titles, and each row is one
 * TextView showing a title with its icon on its left.
 */
package com.tortebex.agora.verbus;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Rows of a drawer list: each icon beside its title. */
public class drawer_adapter extends BaseAdapter {

    protected Activity activity;
    protected Integer[] icons;
    protected String[] titles;

    public drawer_adapter(Activity activity, Integer[] icons, String[] titles) {
        this.activity = activity;
        this.icons = icons;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; drawer_item must inflate to a TextView, or both casts
        // fail.
        TextView vi = (TextView) convertView;
        if (vi == null) {
            vi = (TextView) activity.getLayoutInflater().inflate(R.layout.drawer_item, parent, false);
        }
        vi.setText(titles[position]);
        // icons must be at least as long as titles, because getCount offers every title position;
        // each Integer is unboxed to a drawable resource id.
        vi.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
        return vi;
    }
}
