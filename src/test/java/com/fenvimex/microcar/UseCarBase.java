package com.fenvimex.microcar;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvimex.microcar.db.GetCityListDao;
import com.fenvimex.microcar.responbean.GetCityListRsp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the tests of using and returning a car, which need several servers. */
public abstract class UseCarBase extends ServerTest {
    /** The car of the seeded order in use (status 5). */
    protected static final String CAR_IN_USE = "大众朗逸 2020款";
    protected static final String IN_USE = "100000000000000005";
    protected MainActivity main;

    /**
     * Logs in, opens the order tab and taps the row of the car; returns the screen the row opens.
     * The user has allowed the camera.
     */
    protected Activity openOrder(String carName) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (MyApp.getInstance().loginDao.getUser() == null) login();
        main = start(MainActivity.class, new Intent());
        GetCityListRsp.CityReturnDataBean city = new GetCityListRsp.CityReturnDataBean();
        city.CityName = "杭州";
        new GetCityListDao(main).createOrUpdateCity(city);
        ((RadioButton) main.findViewById(R.id.order)).setChecked(true);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.order)) != null);
        return tapRow(main, main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.order))
                .getView().findViewById(R.id.xRecyclerView), carName);
    }

    /** Waits for the list to load, then taps the (first) row showing the text; returns the screen it opens. */
    @SuppressWarnings("unchecked")
    protected Activity tapRow(Activity host, RecyclerView list, String text) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = list.getAdapter();
        waitFor(() -> rows.getItemCount() > 2); // beyond the refresh header and the footer
        for (int p = 1; p < rows.getItemCount(); p++) {
            if (rows.getItemViewType(p) != 0) continue;
            RecyclerView.ViewHolder row = rows.onCreateViewHolder(list, 0);
            rows.onBindViewHolder(row, p);
            if (texts(row.itemView).contains(text)) {
                row.itemView.performClick();
                return next(host);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Takes a picture for each slot: the camera writes a JPEG where EXTRA_OUTPUT points. */
    protected void takePhotos(Activity a, int... slots) throws IOException {
        for (int slot : slots) takePhoto(a, slot, false);
    }

    /** Takes a picture for the slot; with recreated, the system recreates the screen while the camera is open. */
    protected <T extends Activity> T takePhoto(T a, int slot, boolean recreated) throws IOException {
        click(a, slot);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File picture = new File(a.getCacheDir(), "camera-" + out.getLastPathSegment() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(960, 720, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream os = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(out, () -> {
            try {
                return new FileInputStream(picture);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        T b = recreated ? recreate(a) : a;
        shadowOf(b).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        return b;
    }

    /** Confirms the dialog shown last. */
    protected void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm).performClick();
        waitFor(() -> true);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
