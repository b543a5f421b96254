// Local stand-in for the AMap navigation SDK (com.amap.api.navi.AMapNaviView): draws the planned
// route of AMapNavi (straight lines), its start, end and current position, and the distance left.
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/** Forward the host's onCreate/onResume/onPause/onDestroy; it follows AMapNavi.getInstance(context). */
public class AMapNaviView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private AMapNavi navi;

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
    }

    public void onCreate(Bundle savedInstanceState) {
        navi = AMapNavi.getInstance(getContext());
        if (!navi.views.contains(this)) navi.views.add(this);
    }

    public void onResume() {
        invalidate();
    }

    /**
     * The body is empty here, unlike the SDK's navigation view, which pauses its map when the host
     * pauses.
     */
    public void onPause() {
    }

    public void onDestroy() {
        if (navi != null) navi.views.remove(this);
        navi = null;
    }

    /** The text shown at the top, e.g. "剩余 1.2 公里". */
    public String getStatusText() {
        int left = navi == null ? -1 : navi.getRemainingDistance();
        if (left < 0) return "正在规划路线...";
        if (navi.arrived) return "已到达目的地";
        return left >= 1000 ? String.format(java.util.Locale.ROOT, "剩余 %.1f 公里", left / 1000.0) : "剩余 " + left + " 米";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xfff2efe9);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * dp);
        paint.setColor(0xff333333);
        canvas.drawText(getStatusText(), getWidth() / 2f, 32 * dp, paint);
        List<NaviLatLng> pts = navi == null ? new ArrayList<NaviLatLng>() : new ArrayList<>(navi.route);
        if (pts.isEmpty()) return;
        NaviLatLng cur = navi.current;
        List<NaviLatLng> all = new ArrayList<>(pts);
        if (cur != null) all.add(cur);
        double minLa = 90, maxLa = -90, minLo = 180, maxLo = -180;
        for (NaviLatLng p : all) {
            minLa = Math.min(minLa, p.getLatitude());
            maxLa = Math.max(maxLa, p.getLatitude());
            minLo = Math.min(minLo, p.getLongitude());
            maxLo = Math.max(maxLo, p.getLongitude());
        }
        double k = Math.cos(Math.toRadians((minLa + maxLa) / 2));
        float pad = 48 * dp, top = 48 * dp;
        double spanX = Math.max((maxLo - minLo) * k, 1e-6), spanY = Math.max(maxLa - minLa, 1e-6);
        double scale = Math.min((getWidth() - 2 * pad) / spanX, (getHeight() - top - 2 * pad) / spanY);
        float[] xy = new float[all.size() * 2];
        for (int i = 0; i < all.size(); i++) {
            xy[2 * i] = (float) (getWidth() / 2f + ((all.get(i).getLongitude() - (minLo + maxLo) / 2) * k) * scale);
            xy[2 * i + 1] = (float) (top + (getHeight() - top) / 2f - (all.get(i).getLatitude() - (minLa + maxLa) / 2) * scale);
        }
        paint.setStrokeWidth(6 * dp);
        paint.setColor(0xff3a8ee6);
        for (int i = 0; i + 1 < pts.size(); i++) canvas.drawLine(xy[2 * i], xy[2 * i + 1], xy[2 * i + 2], xy[2 * i + 3], paint);
        int last = pts.size() - 1;
        paint.setColor(0xff2eb82e);
        canvas.drawCircle(xy[0], xy[1], 9 * dp, paint);
        paint.setColor(0xffe53935);
        canvas.drawCircle(xy[2 * last], xy[2 * last + 1], 9 * dp, paint);
        if (cur != null) {
            int c = all.size() - 1;
            paint.setColor(0xffffffff);
            canvas.drawCircle(xy[2 * c], xy[2 * c + 1], 8 * dp, paint);
            paint.setColor(0xff1565c0);
            canvas.drawCircle(xy[2 * c], xy[2 * c + 1], 6 * dp, paint);
        }
    }
}
