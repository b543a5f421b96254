/*
 * Lists recommended members in a RecyclerView, showing an avatar image, the member name after a
 * "会员名称：" label, the mobile number and the level name. notifyData replaces the list on page 1,
 * appends on later pages, then redraws; no click handling is set on rows.
 */
package com.fenvimex.microcar.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.responbean.GetRecommendMemberListRsp;
import com.fenvimex.microcar.tools.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<GetRecommendMemberListRsp.ReturnDataBean> list = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // The image passes through GlideCircleTransform; user_default shows while loading and
        // header_default on failure, and DiskCacheStrategy.ALL keeps Glide's disk-cached copies.
        Glide.with(viewHolder.itemView.getContext()).load("").transform(new GlideCircleTransform(viewHolder.itemView.getContext())).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.user_default).error(R.drawable.header_default).into(viewHolder.header);

        // The label is prefixed to the name, so a name of "X" shows as "会员名称：X".
        viewHolder.MemberName.setText("会员名称：" + getitem(position).MemberName);
        viewHolder.MobileNo.setText(getitem(position).MobileNo);
        viewHolder.LevelName.setText(getitem(position).LevelName);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    GetRecommendMemberListRsp.ReturnDataBean getitem(int position) {
        return list.get(position);
    }

    public void notifyData(List<GetRecommendMemberListRsp.ReturnDataBean> list, int pageIndex) {
        // Page 1 adopts the caller's list object itself; later pages are appended into it, so the
        // caller's list grows too.
        if (pageIndex == 1) {
            this.list = list;
        } else {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView header;
        TextView MemberName, MobileNo, LevelName;

        public ViewHolder(View itemView) {
            super(itemView);

            header = (ImageView) itemView.findViewById(R.id.header);
            MemberName = (TextView) itemView.findViewById(R.id.MemberName);
            MobileNo = (TextView) itemView.findViewById(R.id.MobileNo);
            LevelName = (TextView) itemView.findViewById(R.id.LevelName);
        }
    }
}
