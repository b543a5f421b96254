/*
 * Shows favorited cars in a RecyclerView, one card per entry of the list field. notifyData
 * replaces or extends that list and redraws, and onBindViewHolder fills each card by reading the
 * entry through getItem. Tapping a card opens CarDetailsActivity with that entry's CarID as the
 * "CarID" extra.
 */
package com.fenvimex.microcar.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.rent.CarDetailsActivity;
import com.fenvimex.microcar.responbean.GetCarFavoriteListRsp;

import java.util.ArrayList;
import java.util.List;

public class GetFavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 until notifyData runs; after a page-1 call it is the
     * caller's own list object.
     */
    List<GetCarFavoriteListRsp.ReturnDataBean> list = new ArrayList<GetCarFavoriteListRsp.ReturnDataBean>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layoutt_getcarlist_item, parent, false));
    }

    GetCarFavoriteListRsp.ReturnDataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // A new listener is made on each bind with that bind's position, so a reused view opens
        // the car it was last bound to.
        viewHolder.itemView.setOnClickListener(new itemClick(position));
        // love_car_bg is shown both while loading and when the image fails to load.
        Glide.with(viewHolder.ImageUrl.getContext()).load(getItem(position).ImageUrl).fitCenter().error(R.drawable.love_car_bg).placeholder(R.drawable.love_car_bg).into(viewHolder.ImageUrl);
        viewHolder.Name.setText(getItem(position).Name);
        viewHolder.CarModelName.setText(getItem(position).CarModelName);
        viewHolder.CarLocation.setText(getItem(position).TakeCarAddress);
        // The favorite marker is hidden on every row of this list.
        viewHolder.collect.setVisibility(View.GONE);
        // Only the exact strings "手动档" and "自动档" are shortened, to "手" and "自". Any other value
        // is shown as it is, null as no text.
        if (TextUtils.equals(getItem(position).CarTransmissionName, "手动档")) {
            viewHolder.CarTransmissionName.setText("手");
        } else if (TextUtils.equals(getItem(position).CarTransmissionName, "自动档")) {
            viewHolder.CarTransmissionName.setText("自");
        } else viewHolder.CarTransmissionName.setText(getItem(position).CarTransmissionName);
        // TextUtils.equals compares the text exactly, so only "0.00" gets "会员免费"; "0" or "0.0"
        // would show as "¥0/小时" and "¥0.0/小时".
        if (TextUtils.equals(getItem(position).RentPrice, "0.00"))
            viewHolder.RentPrice.setText("会员免费");
        else
            viewHolder.RentPrice.setText("¥" + getItem(position).RentPrice + "/小时");
        // The distance is appended as given, e.g. "1.2km" becomes "距离1.2km"; a null value prints
        // as "距离null".
        viewHolder.Distance.setText("距离" + getItem(position).Distance);
    }

    public void notifyData(List<GetCarFavoriteListRsp.ReturnDataBean> list, int pageIndex) {
        // Page 1 adopts the given list object and drops earlier rows; any other index appends to
        // the current list, so pages must arrive in order.
        if (pageIndex == 1) {
            this.list = list;
        } else {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the item layout's views once, when the holder is made, so binding does no
     * findViewById.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ImageUrl;
        ImageView collect;
        TextView Name;
        TextView CarModelName;
        TextView CarLocation;
        TextView CarTransmissionName;
        TextView RentPrice;
        TextView Distance;

        public ViewHolder(View itemView) {
            super(itemView);
            ImageUrl = (ImageView) itemView.findViewById(R.id.ImageUrl);
            collect = (ImageView) itemView.findViewById(R.id.collect);
            Name = (TextView) itemView.findViewById(R.id.Name);
            CarModelName = (TextView) itemView.findViewById(R.id.CarModelName);
            CarLocation = (TextView) itemView.findViewById(R.id.CarLocation);
            CarTransmissionName = (TextView) itemView.findViewById(R.id.CarTransmissionName);
            RentPrice = (TextView) itemView.findViewById(R.id.RentPrice);
            Distance = (TextView) itemView.findViewById(R.id.Distance);
        }
    }

    class itemClick implements View.OnClickListener {

        int position;

        itemClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), CarDetailsActivity.class);
            intent.putExtra("CarID", getItem(position).CarID);
            v.getContext().startActivity(intent);
        }
    }
}
