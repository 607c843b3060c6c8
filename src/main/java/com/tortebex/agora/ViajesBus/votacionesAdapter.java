/*
 * Binds a list of votaciones entries to ListView rows, showing each entry's name, date and vote
 * count plus a rank equal to its position plus one. The caller's list order is the ranking shown;
 * positions 0, 1 and 2 each get their own circle and vote-count backgrounds, and every later row
 * shares a fourth style.
 */
package com.tortebex.agora.ViajesBus;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortebex.agora.verbus.votaciones;

import java.util.ArrayList;

public class votacionesAdapter extends BaseAdapter {

    protected Activity activity;
    /**
     * Held by reference and read live by getCount and getView, so after changing it the caller
     * must notify the adapter or set a new one.
     */
    protected ArrayList<votaciones> items;

    public votacionesAdapter(Activity activity, ArrayList<votaciones> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only names the same entry while the list order
        // stays fixed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // A recycled row is reused as is; its texts and both backgrounds are all overwritten
        // below, so nothing from its earlier position is left showing.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            vi = inf.inflate(R.layout.votaciones_items, null);
        }

        votaciones vot = items.get(position);
        TextView tvV_nombre = (TextView) vi.findViewById(R.id.tvV_nombre);
        TextView tvV_fecha = (TextView) vi.findViewById(R.id.tvV_fecha);
        TextView tvV_votos = (TextView) vi.findViewById(R.id.tvV_votos);
        TextView nRank = (TextView) vi.findViewById(R.id.nRank);
        FrameLayout back2 = (FrameLayout) vi.findViewById(R.id.back2);
        tvV_nombre.setText(vot.getTvV_nombre());
        tvV_fecha.setText(vot.getTvV_fecha());
        tvV_votos.setText(String.valueOf(vot.getTvV_votos()));
        // Rank is one-based: position 0 shows 1 and position 3 shows 4.
        nRank.setText(String.valueOf(position+1));
        if(position==0) {
            back2.setBackgroundResource(R.drawable.circle);
            tvV_votos.setBackgroundResource(R.drawable.tv_draw);
        }
        else if(position==1) {
            back2.setBackgroundResource(R.drawable.circle2);
            tvV_votos.setBackgroundResource(R.drawable.tv_draw2);

        }
        else if(position==2) {
            back2.setBackgroundResource(R.drawable.circle3);
            tvV_votos.setBackgroundResource(R.drawable.tv_draw3);

        }
        else {
            back2.setBackgroundResource(R.drawable.circle4);
            tvV_votos.setBackgroundResource(R.drawable.tv_draw4);

        }

        return vi;
    }
}
