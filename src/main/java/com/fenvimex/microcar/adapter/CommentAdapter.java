/*
 * Lists order records with their comments. Each row shows the car image, name, rental start and
 * end times, and either the star rating and text or a no-comment prompt, depending on IsComment.
 * Tapping the row or the prompt opens CommentActivity for that record's OrderNo. Pages arrive
 * through notifyData: page 1 replaces the list and later pages append.
 */
package com.fenvimex.microcar.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.order.CommentActivity;
import com.fenvimex.microcar.responbean.GetMemberCommentListRsp;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<GetMemberCommentListRsp.ReturnDataBean> list = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_comment_item, parent, false));
    }

    GetMemberCommentListRsp.ReturnDataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mholder = (ViewHolder) holder;
        // A new listener per bind carries this row's position. Because visible rows are bound
        // again after each notifyDataSetChanged, the position stays in step with the list.
        mholder.itemView.setOnClickListener(new itemClick(position));
        Glide.with(mholder.CarImage.getContext())
                .load(getItem(position).CarImage)
                .fitCenter()
                .error(R.drawable.love_car_bg)
                .placeholder(R.drawable.love_car_bg)
                .into(mholder.CarImage);
        mholder.starDis.setRating(getItem(position).Star);
        // Exactly one of the two views is visible: with IsComment true the rating and text show,
        // with false only the noComment prompt.
        mholder.commentLayout.setVisibility(getItem(position).IsComment ? View.VISIBLE : View.GONE);
        mholder.noComment.setVisibility(!getItem(position).IsComment ? View.VISIBLE : View.GONE);
        mholder.noComment.setOnClickListener(new itemClick(position));
        mholder.CarName.setText(getItem(position).CarName);
        mholder.RentStartTime.setText("取车时间:" + getItem(position).RentStartTime);
        mholder.RentEndTime.setText("还车时间:" + getItem(position).RentEndTime);
        mholder.CarName.setText(getItem(position).CarName);
        // Concatenating with "" turns the numeric star value into text for display.
        mholder.starPoint.setText("" + getItem(position).Star);
        mholder.Content.setText(getItem(position).Content);
    }

    /**
     * Page 1 adopts the caller's list, and any other page number appends, so loading page 2 twice
     * shows its rows twice.
     */
    public void notifyData(List<GetMemberCommentListRsp.ReturnDataBean> list, int pageIndex) {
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
     * An inner, non-static class, so onClick can call getItem on the adapter; the item is looked
     * up when tapped, not when bound.
     */
    class itemClick implements View.OnClickListener {
        int position;

        itemClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), CommentActivity.class);
            intent.putExtra("OrderNo", getItem(position).OrderNo);
            v.getContext().startActivity(intent);
        }
    }

    /**
     * Holds the row's views, looked up once when the row is created.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView CarImage;
        RatingBar starDis;
        TextView CarName;
        TextView RentStartTime;
        TextView RentEndTime;
        TextView starPoint;
        TextView Content;
        TextView noComment;
        RelativeLayout commentLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            CarImage = (ImageView) itemView.findViewById(R.id.CarImage);
            CarName = (TextView) itemView.findViewById(R.id.CarName);
            RentStartTime = (TextView) itemView.findViewById(R.id.RentStartTime);
            RentEndTime = (TextView) itemView.findViewById(R.id.RentEndTime);
            starPoint = (TextView) itemView.findViewById(R.id.starPoint);
            Content = (TextView) itemView.findViewById(R.id.Content);
            noComment = (TextView) itemView.findViewById(R.id.noComment);
            starDis = (RatingBar) itemView.findViewById(R.id.starDis);
            commentLayout = (RelativeLayout) itemView.findViewById(R.id.commentLayout);

        }


    }
}
