// Local stand-in for the AMap navigation SDK (com.amap.api.navi.AMapNavi). There is no road
// routing: the route is the straight lines start -> way points -> end, and navigation follows the
// device position (GPS) or a simulated drive (EMULATOR) along it, counting the distance left.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    public static final int ERROR_INVALID_PARAMS = 2;
    private static final int TICK_MS = 1000, ARRIVE_METRES = 30;
    private static String apiKey;
    private static AMapNavi instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    final List<AMapNaviView> views = new ArrayList<>();
    final List<NaviLatLng> route = new ArrayList<>();
    NaviLatLng current;
    private int next, routeId, naviType, speedKmh = 60;
    boolean arrived;
    private LocationListener locationListener;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // The simulated speed is fixed at 60 km/h, which is about 16.7 metres per one-second
            // tick, and there is no setter for it, unlike the AMap SDK, whose emulator speed can
            // be set with setEmulatorNaviSpeed.
            double metres = speedKmh / 3.6 * TICK_MS / 1000;
            while (metres > 0 && next < route.size()) {
                NaviLatLng target = route.get(next);
                double d = distance(current, target);
                if (d <= metres) {
                    current = target;
                    next++;
                    metres -= d;
                } else {
                    double f = metres / d;
                    current = new NaviLatLng(current.getLatitude() + (target.getLatitude() - current.getLatitude()) * f,
                            current.getLongitude() + (target.getLongitude() - current.getLongitude()) * f);
                    metres = 0;
                }
            }
            moved();
            if (naviType == NaviType.EMULATOR) main.postDelayed(this, TICK_MS);
        }
    };

    private AMapNavi(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The context is ignored and the key is only stored, since nothing in this stub reads it; the
     * AMap SDK uses the key to authorize its services.
     */
    public static void setApiKey(Context context, String key) {
        apiKey = key;
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) instance = new AMapNavi(context);
        return instance;
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) listener.onInitNaviSuccess();
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /**
     * Plans the route from from.get(0) through the way points to to.get(0); strategy is ignored.
     * Returns false (and reports onCalculateRouteFailure) when a start or end point is missing.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        stopNavi();
        route.clear();
        current = null;
        arrived = false;
        final boolean ok = valid(from) && valid(to) && (wayPoints == null || wayPoints.isEmpty() || valid(wayPoints));
        if (ok) {
            route.add(from.get(0));
            if (wayPoints != null) route.addAll(wayPoints);
            route.add(to.get(0));
            current = from.get(0);
            routeId++;
        }
        final int id = routeId;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : new ArrayList<>(listeners)) {
                    if (ok) l.onCalculateRouteSuccess(new int[]{id});
                    else l.onCalculateRouteFailure(ERROR_INVALID_PARAMS);
                }
            }
        });
        redraw();
        return ok;
    }

    private static boolean valid(List<NaviLatLng> points) {
        if (points == null || points.isEmpty()) return false;
        for (NaviLatLng p : points) {
            if (p == null || Math.abs(p.getLatitude()) > 90 || Math.abs(p.getLongitude()) > 180
                    || (p.getLatitude() == 0 && p.getLongitude() == 0)) return false;
        }
        return true;
    }

    /** Starts following the planned route; false when there is none or (GPS) no location access. */
    public boolean startNavi(int type) {
        if (route.isEmpty()) return false;
        stopNavi();
        next = 1;
        arrived = false;
        current = route.get(0);
        if (type == NaviType.EMULATOR) {
            naviType = type;
            main.postDelayed(step, TICK_MS);
        } else if (type == NaviType.GPS) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location l) {
                    current = new NaviLatLng(l.getLatitude(), l.getLongitude());
                    while (next < route.size() - 1 && distance(current, route.get(next)) < ARRIVE_METRES) next++;
                    moved();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            boolean any = false;
            try {
                for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (lm == null || !lm.getAllProviders().contains(p)) continue;
                    lm.requestLocationUpdates(p, TICK_MS, 1f, locationListener, Looper.getMainLooper());
                    any = true;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                any = false;
            }
            if (!any) {
                stopNavi();
                return false;
            }
            naviType = type;
        } else {
            return false;
        }
        redraw();
        return true;
    }

    public void stopNavi() {
        naviType = 0;
        main.removeCallbacks(step);
        if (locationListener != null) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) lm.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /** Metres left along the route from the current position, or -1 without a route. */
    public int getRemainingDistance() {
        if (route.isEmpty() || current == null) return -1;
        if (arrived) return 0;
        int from = Math.max(1, next);
        double d = from < route.size() ? distance(current, route.get(from)) : 0;
        for (int i = from; i < route.size() - 1; i++) d += distance(route.get(i), route.get(i + 1));
        return (int) Math.round(d);
    }

    private void moved() {
        if (getRemainingDistance() <= ARRIVE_METRES) {
            arrived = true;
            stopNavi();
        }
        redraw();
    }

    private void redraw() {
        for (AMapNaviView v : views) v.postInvalidate();
    }

    /** Clears the route, listeners and the shared instance. */
    public void destroy() {
        stopNavi();
        listeners.clear();
        views.clear();
        route.clear();
        synchronized (AMapNavi.class) {
            if (instance == this) instance = null;
        }
    }

    /** Great-circle distance in metres. */
    static double distance(NaviLatLng a, NaviLatLng b) {
        double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
        double dLa = la2 - la1, dLo = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
