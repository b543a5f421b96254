/*
 * Shows account records in a RecyclerView, one layout_account_item row per record, binding
 * creation time, amount, remark and a balance prefixed with "余额:". Pages arrive through
 * notifyData, which starts a fresh list on page 1 and appends otherwise.
 */
package com.fenvimex.microcar.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvimex.microcar.R;
import com.fenvimex.microcar.responbean.GetMemberAccountListRsp;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<GetMemberAccountListRsp.ReturnDataBean.MemberAccountListBean> list = new ArrayList<>();

    GetMemberAccountListRsp.ReturnDataBean.MemberAccountListBean getitem(int position) {
        return list.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_account_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mholder = (ViewHolder) holder;
        mholder.CreateTime.setText(getitem(position).CreateTime);
        mholder.Money.setText(getitem(position).Money);
        mholder.Remark.setText(getitem(position).Remark);
        mholder.Balance.setText("余额:"+getitem(position).Balance);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Page 1 takes over the caller's list object itself, so later pages are added into that same
     * object. For example, 10 records on page 1 and 10 on page 2 give 20 rows. A null list on page
     * 1 makes getItemCount throw.
     */
    public void notifyData(List<GetMemberAccountListRsp.ReturnDataBean.MemberAccountListBean> list, int pageIndex) {
        if (pageIndex == 1) {
            this.list = list;
        } else {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the four TextViews once per row, so binding does not search the view tree again.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView CreateTime;
        TextView Money;
        TextView Remark;
        TextView Balance;

        public ViewHolder(View itemView) {
            super(itemView);
            CreateTime = (TextView) itemView.findViewById(R.id.CreateTime);
            Money = (TextView) itemView.findViewById(R.id.Money);
            Remark = (TextView) itemView.findViewById(R.id.Remark);
            Balance = (TextView) itemView.findViewById(R.id.Balance);
        }


    }
}
