/*
 * Runs the sign-in screen. If a user is already stored, it forwards to the main screen or the city
 * picker and closes itself. Otherwise it builds a two-tab pager holding a register fragment and a
 * login fragment, and opens on the login tab. Two listeners keep the tab strip and the pager on
 * the same page. A local "CLOSE" broadcast can finish the screen from elsewhere; the receiver is
 * registered in onCreate and removed in onDestroy. The "isOpen" extra is passed to the login
 * fragment and the guest button; when it is true, finishing returns to the caller instead of
 * starting the main flow.
 */
package com.fenvimex.microcar.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.fenvimex.microcar.CityActivity;
import com.fenvimex.microcar.MainActivity;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.db.GetCityListDao;
import com.fenvimex.microcar.tools.APPUtil;
import com.fenvimex.microcar.tools.TabEntity;

import java.util.ArrayList;

public class LoginActivity extends AppCompatActivity {


    @BindView(R.id.tabLayout)
    CommonTabLayout tabLayout;
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.version)
    TextView version;
    @BindView(R.id.youke)
    TextView youke;

    /**
     * Kept as a field so onDestroy can unregister the same receiver through the same manager.
     */
    LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver receiver;

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    /**
     * Index 0 is register and index 1 is login, matching the order in which initFragment adds the
     * fragments.
     */
    private String[] mTitle = {"注册", "登录"};
    GetCityListDao cityListDao;
    /**
     * When true, leaving this screen goes back to whatever opened it, without starting
     * MainActivity or CityActivity.
     */
    boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        cityListDao = new GetCityListDao(this);
        // A missing extra reads as false, the normal launch flow.
        isOpen = getIntent().getBooleanExtra("isOpen",false);
        version.setText("v" + APPUtil.getVersionName(this));
        // This runs before the logged-in branch, so a receiver is registered on both paths and
        // onDestroy can always unregister it.
        initBroadcastListener();
        if (MyApp.getInstance().loginDao.getUser() != null) {
            // A saved city leads to MainActivity; with no saved city the user goes to CityActivity
            // to choose one first.
            startActivity(new Intent(this, cityListDao.getCity() != null ? MainActivity.class : CityActivity.class));
            finish();
        } else {
            initFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in initBroadcastListener.
        localBroadcastManager.unregisterReceiver(receiver);
    }

    private void initBroadcastListener() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLOSE");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's contents are ignored; any "CLOSE" action finishes this screen.
                finish();
            }
        };
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    void initFragment() {
        mFragments.add(new RegisterFragment());
        // The login fragment receives isOpen so that its own success and forgot-password paths
        // follow the same return rule.
        mFragments.add(LoginFragment.newInstance(isOpen));
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        for (int i = 0; i < mTitle.length; i++) {
            mTabEntities.add(new TabEntity(mTitle[i], 0, 0));
        }
        // The tab data comes from mTitle, so the tab count equals the fragment count of two.
        tabLayout.setTabData(mTabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // The listener is added before setCurrentItem(1), so that jump also moves the tab
        // highlight to login.
        pager.addOnPageChangeListener(new pagerSelectListener());
        // The pager opens on index 1, the login page.
        pager.setCurrentItem(1);
    }

    @OnClick(R.id.youke)
    public void onClick() {
        // Guest entry: with isOpen false it starts the same main-or-city choice as a stored login;
        // either way this screen closes.
        if(!isOpen){
            startActivity(new Intent(this, cityListDao.getCity() != null ? MainActivity.class : CityActivity.class));
        }
        finish();
    }

    class pagerSelectListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The reverse of onTabSelect: swiping the pager updates the tab strip.
            tabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitle[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance; FragmentPagerAdapter asks for it only when its
            // fragment manager holds none for that position.
            return mFragments.get(position);
        }
    }
}
