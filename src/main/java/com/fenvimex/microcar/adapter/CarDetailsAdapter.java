/*
 * Shows a car's image URLs as the pages of a looping RollPagerView. Each page is a fitted image
 * loaded by Glide, with love_car_bg shown while loading and when loading fails. notifyData
 * replaces the list, and an empty list gives no pages.
 */
package com.fenvimex.microcar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.fenvimex.microcar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播器数据结构
 */
public class CarDetailsAdapter extends LoopPagerAdapter {
    List<String> ImageList = new ArrayList<>();

    public CarDetailsAdapter(RollPagerView viewPager) {
        super(viewPager);
    }

    @Override
    public View getView(ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_car_details_image, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        Glide.with(img.getContext())
                .load(ImageList.get(position))
                .fitCenter()
                .error(R.drawable.love_car_bg)
                .placeholder(R.drawable.love_car_bg)
                .into(img);
        return view;
    }

    @Override
    protected int getRealCount() {
        return ImageList.size();
    }

    /**
     * Keeps the caller's list object itself, so later changes made to it show after the next
     * refresh.
     */
    public void notifyData(List<String> ImageList) {
        this.ImageList = ImageList;
        notifyDataSetChanged();
    }


}
