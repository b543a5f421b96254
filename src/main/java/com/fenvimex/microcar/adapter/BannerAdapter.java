/*
 * Feeds a looping RollPagerView with ad banners. Each page is a layout_banner view showing the
 * banner image through Glide and its title. A tap opens a screen chosen by the banner's JumpType,
 * and notifyData swaps in a new list and refreshes the pager.
 */
package com.fenvimex.microcar.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.rent.CouponActivity;
import com.fenvimex.microcar.rent.WebActivity;
import com.fenvimex.microcar.responbean.GetAdBannerList;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播器数据结构
 */
public class BannerAdapter extends LoopPagerAdapter {
    List<GetAdBannerList.ReturnDataBean> dataBeen = new ArrayList<>();

    public BannerAdapter(RollPagerView viewPager) {
        super(viewPager);
    }

    @Override
    public View getView(ViewGroup container, final int position) {
        // With a null parent, the layout attributes on the XML root view are not applied.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_banner, null);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Reads the banner at tap time. JumpType 1 opens WebActivity with the title as
                // "Name" and the link as "Url", 3 opens CouponActivity, and any other value, such
                // as 2, does nothing.
                switch (dataBeen.get(position).JumpType) {
                    case 1:
                        Intent intentUrl = new Intent(v.getContext(), WebActivity.class);
                        intentUrl.putExtra("Name", dataBeen.get(position).Title);
                        intentUrl.putExtra("Url", dataBeen.get(position).LinkUrl);
                        v.getContext().startActivity(intentUrl);

                        break;
                    case 3:
                        v.getContext().startActivity(new Intent(v.getContext(), CouponActivity.class));
                        break;

                }


            }
        });

        ImageView img = (ImageView) view.findViewById(R.id.img);
        TextView Title = (TextView) view.findViewById(R.id.Title);
        // ALL keeps both the downloaded and the cropped image on disk; nearby_default shows until
        // loading finishes.
        Glide.with(view.getContext())
                .load(getItem(position).ImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.nearby_default)
                .centerCrop()
                .into(img);
        Title.setText(dataBeen.get(position).Title);
        return view;
    }

    private GetAdBannerList.ReturnDataBean getItem(int position) {
        return dataBeen.get(position);
    }

    /**
     * position is used directly as an index into dataBeen, so getView relies on positions staying
     * between 0 and this count minus 1.
     */
    @Override
    protected int getRealCount() {
        return dataBeen.size();
    }

    public void notifyData(List<GetAdBannerList.ReturnDataBean> dataBeen) {
        this.dataBeen = dataBeen;
        notifyDataSetChanged();
    }


}
