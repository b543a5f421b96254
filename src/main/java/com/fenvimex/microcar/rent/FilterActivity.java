/*
 * Collects car-list filters on a form and returns them to the screen that opened it. The
 * GetCarListReq to edit arrives in the launching intent under CouponActivity.EXTRASTR. Tapping the
 * model row opens BrandActivity for a result, and the brand and model it returns are written into
 * that request straight away. The 完成 button copies the radio groups, level checkboxes and price
 * range into the same request and returns it with RESULT_OK, while 取消 closes the screen without
 * setting a result.
 */
package com.fenvimex.microcar.rent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appyvet.rangebar.RangeBar;
import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.requestbean.GetCarListReq;
import com.fenvimex.microcar.responbean.GetCarBrandListRsp;
import com.fenvimex.microcar.responbean.GetCarModelListRsp;

public class FilterActivity extends BaseActivity {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rbt)
    TextView rbt;
    @BindView(R.id.rangebar)
    RangeBar rangebar;
    @BindView(R.id.youhui1)
    RadioButton youhui1;
    @BindView(R.id.youhui2)
    RadioButton youhui2;
    @BindView(R.id.youhui3)
    RadioButton youhui3;
    @BindView(R.id.dang1)
    RadioButton dang1;
    @BindView(R.id.dang2)
    RadioButton dang2;
    @BindView(R.id.chexing)
    LinearLayout chexing;
    @BindView(R.id.car1)
    CheckBox car1;
    @BindView(R.id.car2)
    CheckBox car2;
    @BindView(R.id.car3)
    CheckBox car3;
    @BindView(R.id.car4)
    CheckBox car4;
    @BindView(R.id.car5)
    CheckBox car5;
    @BindView(R.id.car6)
    CheckBox car6;
    @BindView(R.id.car7)
    CheckBox car7;
    @BindView(R.id.dang3)
    RadioButton dang3;
    @BindView(R.id.CarModelName)
    TextView CarModelName;
    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.dang)
    RadioGroup dang;

    /**
     * This default instance is replaced in onCreate by the request from the intent. That object is
     * then changed by both onActivityResult and the done handler, so a brand picked earlier is
     * still present in the returned result.
     */
    GetCarListReq carListReq = new GetCarListReq();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        ButterKnife.bind(this);
        // Filter values the form does not touch, such as the brand and model ids, keep whatever
        // the caller put in the request.
        carListReq = (GetCarListReq) getIntent().getSerializableExtra(CouponActivity.EXTRASTR);
        // Removing every compound drawable drops the back arrow, so the back view shows only as
        // the text button set on the next line.
        back.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        back.setText("取消");
        title.setText("筛选车辆");
        rbt.setText("完成");
        rbt.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.back, R.id.rbt, R.id.chexing})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rbt:
                // 不限 (youhui2) clears PreferentialType; with none checked (id -1), the incoming
                // value is kept.
                switch (rg.getCheckedRadioButtonId()) {
                    case R.id.youhui1:
                        carListReq.PreferentialType = 1;
                        break;
                    case R.id.youhui2:
                        carListReq.PreferentialType = 0;
                        break;
                    case R.id.youhui3:
                        carListReq.PreferentialType = 2;
                        break;
                }
                // The transmission buttons map in order to 0, 1 and 2. As with the preferential
                // type, if no button is checked the incoming CarTransmissionID is kept.
                switch (dang.getCheckedRadioButtonId()) {
                    case R.id.dang1:
                        carListReq.CarTransmissionID = 0;
                        break;
                    case R.id.dang2:
                        carListReq.CarTransmissionID = 1;
                        break;
                    case R.id.dang3:
                        carListReq.CarTransmissionID = 2;
                        break;
                }
                // The level filter is a comma-separated list of checked levels, for example "2,5",
                // or an empty string when no box is checked.
                carListReq.CarLevelID = CarLevelStr();
                // Both pin values of the range bar are copied as they currently stand, so an
                // untouched bar sends its starting range.
                carListReq.MinPrice = rangebar.getLeftPinValue();
                carListReq.MaxPrice = rangebar.getRightPinValue();
                Intent intent = new Intent();
                // The result is stored under the same extra key it arrived with, so the caller
                // reads it back the same way it sent it.
                intent.putExtra(CouponActivity.EXTRASTR, carListReq);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.chexing:
                // Request code 101 is the one case handled in onActivityResult, where the selected
                // brand and model are read back.
                startActivityForResult(new Intent(this, BrandActivity.class), 101);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or otherwise non-OK return leaves the label and the brand and model ids
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if (data != null) {
                        GetCarBrandListRsp.ReturnDataBean carBrand = (GetCarBrandListRsp.ReturnDataBean) data.getSerializableExtra(BookCarActivity.CarBrand);
                        GetCarModelListRsp.ReturnDataBean carMode = (GetCarModelListRsp.ReturnDataBean) data.getSerializableExtra(BookCarActivity.CarModel);
                        CarModelName.setText(carBrand.Name + "\t" + carMode.Name);
                        // The ids go into the shared request now, so they are included the next
                        // time 完成 is pressed.
                        carListReq.CarBrandID = carBrand.ID;
                        carListReq.CarModelID = carMode.ID;
                    }
                    break;
            }
        }
    }

    /**
     * Builds the level list by checking car1 through car7 in order and appending "n," for each
     * checked box, so the ids are always in ascending order. For example, car2 and car5 checked
     * gives "2,5,", which is trimmed to "2,5".
     */
    private String CarLevelStr() {
        StringBuilder carLevelStr = new StringBuilder();
        if (car1.isChecked()) {
            carLevelStr.append("1,");
        }
        if (car2.isChecked()) {
            carLevelStr.append("2,");
        }
        if (car3.isChecked()) {
            carLevelStr.append("3,");
        }
        if (car4.isChecked()) {
            carLevelStr.append("4,");
        }
        if (car5.isChecked()) {
            carLevelStr.append("5,");
        }
        if (car6.isChecked()) {
            carLevelStr.append("6,");
        }
        if (car7.isChecked()) {
            carLevelStr.append("7,");
        }

        // The last character, the trailing comma, is cut off only when something was appended;
        // with nothing appended the result is "".
        return carLevelStr.toString().length() != 0 ? carLevelStr.toString().substring(0, carLevelStr.toString().length() - 1) : "";
    }
}
