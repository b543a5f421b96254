/*
 * Lists rental orders in a RecyclerView, each row showing the car image, name, rental start and
 * end times, total price and status text. notifyData fills or extends the list page by page, and
 * onBindViewHolder picks each row's background from its numeric status through statusBackground. A
 * tap passes the row's status code and order number to a new OrderState built with the view's
 * context.
 */
package com.fenvimex.microcar.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.responbean.GetCarOrderListRsp;
import com.fenvimex.microcar.tools.OrderState;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<GetCarOrderListRsp.ReturnDataBean> list = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_order_item, parent, false));
    }

    private GetCarOrderListRsp.ReturnDataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        ViewHolder holder = (ViewHolder) _holder;
        // The listener holds the position of this bind, so a reused row acts on the order it was
        // last bound to.
        holder.itemView.setOnClickListener(new itemClick(position));
        Glide.with(holder.CarImage.getContext()).load(getItem(position).CarImage).fitCenter().placeholder(R.drawable.love_car_bg).error(R.drawable.love_car_bg).into(holder.CarImage);
        holder.CarName.setText(getItem(position).CarName);
        holder.RentEndTime.setText(getItem(position).RentEndTime);
        holder.RentStartTime.setText(getItem(position).RentStartTime);
        // The price is joined as text, e.g. 35.5 shows as "35.5元".
        holder.pay.setText(getItem(position).TotalRentPrice + "元");
        holder.orderState.setText(getItem(position).OrderStatusName);
        // The background goes on the OrderStatus LinearLayout, not on the status text view.
        holder.OrderStatus.setBackgroundResource(statusBackground(getItem(position).OrderStatus));
    }

    /**
     * Maps the status code to a drawable: 11 gives blue, 12 gray, and any other code, including 0
     * or negatives, red.
     */
    int statusBackground(int OrderStatus) {
        switch (OrderStatus) {
            case 11:
                return R.drawable.order_item_blue;
            case 12:
                return R.drawable.order_item_gray;
            default:
                return R.drawable.order_item_red;

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void notifyData(List<GetCarOrderListRsp.ReturnDataBean> list, int PageIndex) {
        // Page 1 adopts the caller's list object; later pages are appended into it, so pages must
        // come in order.
        if (PageIndex == 1) {
            this.list = list;
        } else {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }


    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView CarName, orderState, RentStartTime, RentEndTime, pay;

        private ImageView CarImage;

        private LinearLayout OrderStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            CarName = (TextView) itemView.findViewById(R.id.carName);
            orderState = (TextView) itemView.findViewById(R.id.orderState);
            // The view ids differ from the field names: start time is R.id.getCarTime, end time
            // R.id.returnCarTime.
            RentStartTime = (TextView) itemView.findViewById(R.id.getCarTime);
            RentEndTime = (TextView) itemView.findViewById(R.id.returnCarTime);
            CarImage = (ImageView) itemView.findViewById(R.id.CarImage);
            OrderStatus = (LinearLayout) itemView.findViewById(R.id.OrderStatus);
            pay = (TextView) itemView.findViewById(R.id.pay);
        }
    }


    class itemClick implements View.OnClickListener {
        int position;

        itemClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The OrderState object is built only for what its constructor does; no reference to
            // it is kept.
            new OrderState(v.getContext(), getItem(position).OrderStatus, getItem(position).OrderNo);
        }
    }

}
