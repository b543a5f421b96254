/*
 * Confirmation screen shown after a successful registration. It hides the back button in the title
 * bar, and the goMain button opens LoginActivity and closes this screen.
 */
package com.fenvimex.microcar.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvimex.microcar.R;

public class RegisterSuccesActivity extends AppCompatActivity {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.userDetails)
    TextView userDetails;
    @BindView(R.id.goMain)
    TextView goMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        ButterKnife.bind(this);
        title.setText("注册");
        // Hides the title bar's back button, so this screen offers only the goMain button to
        // continue.
        back.setVisibility(View.GONE);

    }

    @OnClick({R.id.userDetails, R.id.goMain})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goMain:
                // Login is opened and this screen finished, so back from login does not return
                // here.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }
}
