/*
 * Shows the find-car layout when created; it binds no views and handles no input.
 */
package com.fenvimex.microcar.rent;

import android.os.Bundle;

import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;

public class FindCarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_car);
    }
}
