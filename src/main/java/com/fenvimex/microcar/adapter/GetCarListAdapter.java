/*
 * Lists cars for rent in a RecyclerView. Each row shows the car's image, name, model, pick-up
 * address, transmission, hourly price and distance, plus a favourite icon when IsFavorite is set.
 * Tapping a row opens CarDetailsActivity with that car's ID as "CarID". Pages arrive through
 * notifyData: page 1 replaces the list and later pages are appended.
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
import com.fenvimex.microcar.responbean.GetCarListRsp;

import java.util.ArrayList;
import java.util.List;

public class GetCarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<GetCarListRsp.ReturnDataBean> list = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layoutt_getcarlist_item, parent, false));
    }

    GetCarListRsp.ReturnDataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        // The listener keeps the bound position and reads the item when tapped, so it sees
        // whatever list is current at that moment.
        mHolder.itemView.setOnClickListener(new itemClick(position));
        // love_car_bg shows while the image loads and when it fails.
        Glide.with(mHolder.ImageUrl.getContext())
                .load(getItem(position).ImageUrl)
                .error(R.drawable.love_car_bg)
                .placeholder(R.drawable.love_car_bg)
                .into(mHolder.ImageUrl);
        mHolder.Name.setText(getItem(position).Name);
        mHolder.CarModelName.setText(getItem(position).CarModelName);
        mHolder.CarLocation.setText(getItem(position).TakeCarAddress);
        // GONE rather than INVISIBLE, so the icon takes no space when the car is not a favourite.
        mHolder.collect.setVisibility(getItem(position).IsFavorite ? View.VISIBLE : View.GONE);
        // The two known transmission names are shortened to one character. Any other value is
        // shown as it is, null as no text.
        if (TextUtils.equals(getItem(position).CarTransmissionName, "手动档")) {
            mHolder.CarTransmissionName.setText("手");
        }
        else if (TextUtils.equals(getItem(position).CarTransmissionName, "自动档")) {
            mHolder.CarTransmissionName.setText("自");
        }
        else mHolder.CarTransmissionName.setText(getItem(position).CarTransmissionName);
        // Exact text comparison: only "0.00" shows "会员免费", while "0" or "0.0" takes the priced
        // branch. For example, "12.50" becomes "¥12.50/小时".
        if (TextUtils.equals(getItem(position).RentPrice,"0.00")) {
            mHolder.RentPrice.setText( "会员免费");
        } else {
            mHolder.RentPrice.setText("¥" + getItem(position).RentPrice + "/小时");
        }
        // Distance is shown as given after the prefix "距离", with no unit added here.
        mHolder.Distance.setText("距离" + getItem(position).Distance);

    }

    /**
     * Page 1 adopts the caller's list object, and later pages are added into it; for example, 20
     * cars and then 20 more give 40 rows. A null list on page 1 makes getItemCount throw.
     */
    public void notifyData(List<GetCarListRsp.ReturnDataBean> list, int pageIndex) {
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

    class itemClick implements View.OnClickListener {
        int position;

        itemClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), CarDetailsActivity.class);
            intent.putExtra("CarID", getItem(position).ID);
            v.getContext().startActivity(intent);
        }
    }

    /**
     * Row views, looked up once when the row is created so that each binding reuses them.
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
}
