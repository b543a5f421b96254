/*
 * Main screen with three tabs in a RadioGroup, each showing its fragment in R.id.content. Every
 * fragment is tagged with its radio button's view id, so the tab listener and
 * onRestoreInstanceState can find it again after the activity is recreated. Switching tabs hides
 * every existing fragment and then shows or adds the chosen one, so each fragment is created once
 * and kept. On a fresh start the rent fragment is added. Leaving by back needs two presses within
 * two seconds.
 */
package com.fenvimex.microcar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.order.OrderFragment;
import com.fenvimex.microcar.rent.RentFragment;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.user.UserFragment;

public class MainActivity extends BaseActivity {
    private RadioGroup radioGroup;
    private RadioButton user, rent, order;
    private Fragment fragmentRent, fragmentOrder, fragmentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView(savedInstanceState);
    }

    void initView(final Bundle savedInstanceState) {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        user = (RadioButton) findViewById(R.id.user);
        order = (RadioButton) findViewById(R.id.order);
        rent = (RadioButton) findViewById(R.id.rent);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Fragments are looked up by tag rather than kept in fields. This works after
                // recreation, when the manager has restored the fragments but the fields start out
                // null.
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                fragmentRent = fm.findFragmentByTag(String.valueOf(rent.getId()));
                fragmentOrder = fm.findFragmentByTag(String.valueOf(order.getId()));
                fragmentUser = fm.findFragmentByTag(String.valueOf(user.getId()));

                // 隐藏所有的 Fragment
                if (fragmentRent != null)
                    ft.hide(fragmentRent);
                if (fragmentOrder != null)
                    ft.hide(fragmentOrder);
                if (fragmentUser != null)
                    ft.hide(fragmentUser);

                switch (checkedId) {
                    case R.id.rent:
                        // A tab's fragment is created and added with its tag the first time that
                        // tab is chosen; later it is only shown.
                        if (fragmentRent == null) {
                            fragmentRent = new RentFragment();
                            ft.add(R.id.content, fragmentRent, String.valueOf(rent.getId()));
                        } else {
                            ft.show(fragmentRent);
                        }
                        break;
                    case R.id.order:
                        if (fragmentOrder == null) {
                            fragmentOrder = new OrderFragment();
                            ft.add(R.id.content, fragmentOrder, String.valueOf(order.getId()));
                        } else {
                            ft.show(fragmentOrder);
                        }
                        break;
                    // 我的
                    case R.id.user:
                        if (fragmentUser == null) {
                            fragmentUser = new UserFragment();
                            ft.add(R.id.content, fragmentUser, String.valueOf(user.getId()));
                        } else {
                            ft.show(fragmentUser);
                        }
                        break;
                    default:
                        break;
                }
                ft.commit();
            }
        });
        // Runs only on a fresh start, since after recreation the manager restores the fragments
        // itself. The rent fragment gets the same tag the tab listener looks for, so later
        // switches find it instead of adding a second one.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = new RentFragment();
            fragmentManager.beginTransaction().replace(R.id.content, fragment, String.valueOf(rent.getId())).commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Makes each restored fragment's visibility match whether its button is checked, using one
        // transaction per child. This assumes every child of the group is a RadioButton.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton mTab = (RadioButton) radioGroup.getChildAt(i);
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(String.valueOf(mTab.getId()));
            FragmentTransaction ft = fm.beginTransaction();
            if (fragment != null) {
                if (!mTab.isChecked()) {
                    ft.hide(fragment);
                } else {
                    ft.show(fragment);
                }
            }
            ft.commit();
        }
    }

    /**
     * Time of the last back press in milliseconds; it starts at 0, so the first press only shows
     * the toast.
     */
    long backPress;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBackPress, and false is returned for every key, so no event is
        // consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPress();
        }
        return false;
    }

    void onBackPress() {
        // A first press at 10000 ms stores 10000. A second press at 11500 passes because 12000 >
        // 11500, and the app exits; a press at 12500 would only show the toast again. The
        // timestamp is updated on every press.
        if (backPress + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else ToastUtil.Toast(this, "再次点击退出应用");
        backPress = System.currentTimeMillis();
    }
}
