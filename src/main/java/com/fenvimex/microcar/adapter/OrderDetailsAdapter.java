/*
 * Feeds a ListView with the trace entries of one order, one row per entry showing its creation
 * time and status tip. Rows are recycled through a ViewHolder kept in each row's tag, so
 * findViewById runs once per inflated row and not on every bind.
 */
package com.fenvimex.microcar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvimex.microcar.R;
import com.fenvimex.microcar.responbean.GetCarOrderDetailRsp;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter for an order's trace: one row per entry, with its time and its status text.
 */
public class OrderDetailsAdapter extends BaseAdapter {
    /**
     * Starts as an empty list so getCount returns 0 rather than failing when the constructor
     * receives null.
     */
    List<GetCarOrderDetailRsp.ReturnDataBean.OrderTraceBean> data = new ArrayList<>();

    /**
     * A null list is treated as empty. The list is kept by reference.
     */
    public OrderDetailsAdapter(List<GetCarOrderDetailRsp.ReturnDataBean.OrderTraceBean> data) {
        if (data != null) {
            this.data = data;
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public GetCarOrderDetailRsp.ReturnDataBean.OrderTraceBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an entry's id changes when entries before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // No row to recycle: inflate one with attachToRoot false, because the ListView attaches it
        // itself, and store its holder in the tag that the else branch reads back.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_order_details_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GetCarOrderDetailRsp.ReturnDataBean.OrderTraceBean item = getItem(position);
        // Null fields become empty text so a recycled row never keeps the previous entry's time or
        // tip.
        holder.CreateTime.setText(item.CreateTime == null ? "" : item.CreateTime);
        holder.StatusTip.setText(item.StatusTip == null ? "" : item.StatusTip);
        return convertView;
    }

    private static class ViewHolder {
        TextView CreateTime;
        TextView StatusTip;

        ViewHolder(View itemView) {
            CreateTime = (TextView) itemView.findViewById(R.id.CreateTime);
            StatusTip = (TextView) itemView.findViewById(R.id.StatusTip);
        }
    }
}
