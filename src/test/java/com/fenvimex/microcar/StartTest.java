/*
 * Checks what the launcher does at start. With no stored user, the login screen opens on its login
 * tab. Once a member has logged in, the launcher first asks for a city; with a city stored, it
 * goes on to MainActivity, whose radio buttons switch between three tab fragments.
 */
package com.fenvimex.microcar;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.fenvimex.microcar.db.GetCityListDao;
import com.fenvimex.microcar.responbean.GetCityListRsp;

import com.fenvimex.microcar.order.OrderFragment;
import com.fenvimex.microcar.rent.RentFragment;
import com.fenvimex.microcar.user.LoginActivity;
import com.fenvimex.microcar.user.LoginFragment;
import com.fenvimex.microcar.user.UserFragment;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends ServerTest {

    @Test
    public void launcherWithoutUserShowsLoginTab() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        android.support.v4.view.ViewPager pager = login.findViewById(R.id.pager);
        // Page 1 of the pager is the login page, and its LoginFragment is the visible one.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(login.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoginFragment && f.isVisible()));
        assertTrue(texts(login.getWindow().getDecorView()).contains("登录"));
    }

    @Test
    public void storedUserAndCityOpenMainWithItsThreeTabs() {
        login();
        // Logged in but with no city stored, the launcher starts CityActivity.
        LoginActivity launcher = start(LoginActivity.class, new Intent());
        CityActivity city = (CityActivity) next(launcher);
        GetCityListRsp.CityReturnDataBean hangzhou = new GetCityListRsp.CityReturnDataBean();
        hangzhou.CityName = "杭州";
        new GetCityListDao(city).createOrUpdateCity(hangzhou);

        // A fresh launcher, now with a user and a city stored, starts MainActivity.
        MainActivity main = (MainActivity) next(start(LoginActivity.class, new Intent()));
        // The rent tab is the one shown first.
        assertTrue(shown(main) instanceof RentFragment);
        ((RadioButton) main.findViewById(R.id.order)).setChecked(true);
        assertTrue(shown(main) instanceof OrderFragment);
        ((RadioButton) main.findViewById(R.id.user)).setChecked(true);
        assertTrue(shown(main) instanceof UserFragment);
    }

    /**
     * Idles the main looper so that pending fragment transactions commit, then requires exactly
     * one visible fragment; two would mean a tab switch left the old tab showing.
     */
    private static Fragment shown(MainActivity main) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> visible = main.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).collect(Collectors.toList());
        assertEquals(1, visible.size());
        return visible.get(0);
    }
}
