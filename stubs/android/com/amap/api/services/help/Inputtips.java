// Local stand-in for the AMap search SDK (com.amap.api.services.help.Inputtips). The real one asks
// AMap's servers; this one searches the place list places.tsv shipped beside it.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A place matches when the keyword is part of its name or address (case ignored). Searches run on
 * a background thread; the listener is called on the main thread with rCode 1000 (success) or
 * 1900 when the place list cannot be read. At most {@link #MAX_TIPS} tips are returned.
 */
public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    public static final int SUCCESS = 1000, ERROR_UNKNOWN = 1900, MAX_TIPS = 20;
    private static List<String[]> places;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Tip> tips = new ArrayList<>();
                int code = SUCCESS;
                try {
                    tips = search(query);
                } catch (Exception e) {
                    code = ERROR_UNKNOWN;
                }
                final List<Tip> result = tips;
                final int rCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onGetInputtips(result, rCode);
                    }
                });
            }
        }, "Inputtips").start();
    }

    /** Columns: city, name, district, address, adcode, latitude, longitude (empty for an area). */
    private static synchronized List<String[]> places() throws Exception {
        if (places == null) {
            List<String[]> list = new ArrayList<>();
            InputStream in = Inputtips.class.getClassLoader().getResourceAsStream("com/amap/api/services/help/places.tsv");
            if (in == null) throw new IllegalStateException("places.tsv not found");
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                for (String line; (line = r.readLine()) != null; ) {
                    if (line.trim().isEmpty() || line.startsWith("#")) continue;
                    String[] f = line.split("\t", -1);
                    if (f.length >= 7) list.add(f);
                }
            }
            places = list;
        }
        return places;
    }

    private static String cityKey(String city) {
        String c = city == null ? "" : city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    static List<Tip> search(InputtipsQuery q) throws Exception {
        String key = q.getKeyword() == null ? "" : q.getKeyword().trim().toLowerCase();
        String city = cityKey(q.getCity());
        List<Tip> inCity = new ArrayList<>(), others = new ArrayList<>();
        if (key.isEmpty()) return inCity;
        for (String[] f : places()) {
            if (!f[1].toLowerCase().contains(key) && !f[3].toLowerCase().contains(key)) continue;
            boolean same = city.isEmpty() || cityKey(f[0]).equals(city);
            if (!same && q.getCityLimit()) continue;
            LatLonPoint point = f[5].isEmpty() || f[6].isEmpty() ? null
                    : new LatLonPoint(Double.parseDouble(f[5]), Double.parseDouble(f[6]));
            (same ? inCity : others).add(new Tip(f[1], f[2], f[3], f[4], point));
        }
        inCity.addAll(others);
        return inCity.size() > MAX_TIPS ? new ArrayList<>(inCity.subList(0, MAX_TIPS)) : inCity;
    }
}
