/*
 * Lists AMap input tips in a ListView. notifyData swaps in a new list and refreshes, and getView
 * binds each tip's name and, on a second line, its district joined to its address, hiding that
 * line when both are missing.
 */
package com.fenvimex.microcar.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.fenvimex.microcar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter for AMap input tips: the tip's name, and under it its district and address.
 */
public class TackCarPlaceAdapter extends BaseAdapter {
    /**
     * Empty until notifyData is called, so an adapter attached before any search shows no rows.
     */
    List<Tip> data = new ArrayList<>();

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Tip getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tack_car_place_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Tip tip = getItem(position);
        holder.name.setText(tip.getName() == null ? "" : tip.getName());
        // District and address are joined with no separator: district "A" and address "B" show
        // "AB", and two nulls give "" and hide the line.
        String district = tip.getDistrict() == null ? "" : tip.getDistrict();
        String address = tip.getAddress() == null ? "" : tip.getAddress();
        holder.address.setText(district + address);
        // Visibility is set both ways because a recycled row may have been hidden for an earlier
        // tip.
        holder.address.setVisibility(TextUtils.isEmpty(district + address) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * Replaces the rows with the given tips; null clears the list.
     */
    public void notifyData(List<Tip> data) {
        this.data = data == null ? new ArrayList<Tip>() : data;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView name;
        TextView address;

        ViewHolder(View itemView) {
            name = (TextView) itemView.findViewById(R.id.name);
            address = (TextView) itemView.findViewById(R.id.address);
        }
    }
}
