package com.fenvimex.microcar.tools;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表 convertView 的子 View 缓存, 存在 convertView 的 tag 里。
 */
public class VHUtil {

    public static class ViewHolder {
        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> holder;
            if (view.getTag() instanceof SparseArray) {
                holder = (SparseArray<View>) view.getTag();
            } else {
                holder = new SparseArray<View>();
                view.setTag(holder);
            }
            View child = holder.get(id);
            if (child == null) {
                child = view.findViewById(id);
                holder.put(id, child);
            }
            return (T) child;
        }
    }
}
