/*
 * Shows member levels as single-choice rows in an AdapterView. changeState marks one row as
 * checked and records its position, getView colors the checked row yellow, other choosable rows
 * blue and the rest gray, and getChoiceID returns the ID of the recorded row.
 */
package com.fenvimex.microcar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvimex.microcar.R;
import com.fenvimex.microcar.responbean.GetMemberLevelListRsp;
import com.fenvimex.microcar.tools.VHUtil;

import java.util.ArrayList;
import java.util.List;

public class UpgradeVipAdapter extends BaseAdapter {
    List<GetMemberLevelListRsp.ReturnDataBean> data = new ArrayList<>();
    /**
     * Index of the row last chosen through changeState; -1 until then.
     */
    private int lastPosition=-1;

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public GetMemberLevelListRsp.ReturnDataBean getItem(int position) {
        return data.get(position);
    }
   public String getChoiceID(){
        // Needs a prior changeState with a valid position, since -1 is not a list index.
        return data.get(lastPosition).ID;
   }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their view; only a fresh row is inflated.
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_upgrade_item, null);
        TextView textView = (TextView) VHUtil.ViewHolder.get(convertView, R.id.vip);
        textView.setText(getItem(position).Name);
        // The checked flag wins over AllowChoose, so a checked but not choosable row still shows
        // yellow.
        if (getItem(position).check)
            textView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.yellow));
        else
            textView.setBackgroundColor(getItem(position).AllowChoose ? parent.getContext().getResources().getColor(R.color.blue) : parent.getContext().getResources().getColor(R.color.gray));
        return convertView;
    }

    public void notifyData(List<GetMemberLevelListRsp.ReturnDataBean> data) {
        this.data = data;
        for (GetMemberLevelListRsp.ReturnDataBean returnDataBean : data) {
        }
        notifyDataSetChanged();
    }

    public void changeState(int position) {
        // Walks every row so only the given position stays checked; a position outside 0 to
        // count-1 clears all checks and leaves lastPosition unchanged.
        for (int i = 0; i < getCount(); i++) {
            if (i == position) {
                data.get(i).check = true;
                lastPosition = i;
            } else
                data.get(i).check = false;
        }
        notifyDataSetChanged();
    }
}
