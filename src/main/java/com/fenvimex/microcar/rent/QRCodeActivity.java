package com.fenvimex.microcar.rent;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvimex.microcar.R;
import com.fenvimex.microcar.base.BaseActivity;
import com.fenvimex.microcar.tools.LoadingTools;
import com.fenvimex.microcar.tools.ToastUtil;
import com.fenvimex.microcar.tools.XPermissionUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * 扫码用车: takes a camera picture of a car's QR code, decodes it and opens CarDetailsActivity
 * with the decoded text as its "QR" extra, then closes. When nothing can be read the user is told
 * so and can take the picture again.
 */
public class QRCodeActivity extends BaseActivity {

    private static final int REQUEST_CAMERA = 1;
    /**
     * Longest side the picture is scaled down to before decoding; enough for a code that fills a
     * small part of the shot, small enough for the pixel array to stay modest.
     */
    static final int MAX_DECODE_SIDE = 2048;
    private static final String STATE_IMAGE = "temp_image";

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.photo)
    ImageView photo;
    @BindView(R.id.tip)
    TextView tip;
    @BindView(R.id.takePhoto)
    TextView takePhoto;

    private SimpleDateFormat format;
    /**
     * MediaStore row the camera writes into; kept across a process restart while the camera runs.
     */
    private Uri temp_image;
    private Bitmap shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        ButterKnife.bind(this);
        title.setText("扫码用车");
        format = new SimpleDateFormat("'QR'_yyyyMMdd_HHmmss", Locale.getDefault());
        if (savedInstanceState != null) {
            temp_image = savedInstanceState.getParcelable(STATE_IMAGE);
        } else {
            // First start: go straight to the camera once it may be used.
            camera();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_IMAGE, temp_image);
    }

    /**
     * From Android 6.0 the camera and storage permissions are asked for at run time; without them
     * no picture can be taken, so the page closes. Earlier versions grant them at install. From
     * Android 10 the app reads and writes its own MediaStore rows without a storage permission
     * (and Android 13 no longer grants READ_EXTERNAL_STORAGE), so only the camera is asked for.
     */
    private void camera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? new String[]{Manifest.permission.CAMERA}
                    : new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            XPermissionUtils.requestPermissions(this, 1, permissions, new XPermissionUtils.OnPermissionListener() {
                @Override
                public void onPermissionGranted() {
                    takePhoto();
                }

                @Override
                public void onPermissionDenied() {
                    ToastUtil.Toast(QRCodeActivity.this, "需要相机权限才能扫码");
                    finish();
                }
            });
        } else {
            takePhoto();
        }
    }

    @OnClick({R.id.back, R.id.takePhoto})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.takePhoto:
                camera();
                break;
        }
    }

    /**
     * Inserts an empty MediaStore row so the camera writes into a known Uri, as the car photo
     * screens do.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtil.Toast(this, "没有可用的相机");
            return;
        }
        deleteTempImage();
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, format.format(System.currentTimeMillis()));
            temp_image = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            temp_image = null;
        }
        if (temp_image == null) {
            ToastUtil.Toast(this, "无法保存照片，请检查存储权限");
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, temp_image);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode == RESULT_OK && temp_image != null) {
            new DecodeTask(temp_image).execute();
        } else {
            // The row was inserted before the camera started; a cancelled shot leaves it empty.
            deleteTempImage();
        }
    }

    private void deleteTempImage() {
        if (temp_image != null) {
            try {
                getContentResolver().delete(temp_image, null, null);
            } catch (Exception e) {
                // Already gone or not ours to delete any more.
            }
            temp_image = null;
        }
    }

    /**
     * Reads the picture back, scaled so its longest side is at most maxSide. Returns null when it
     * cannot be read.
     */
    static Bitmap loadBitmap(android.content.ContentResolver resolver, Uri uri, int maxSide) throws IOException {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.decodeStream(in, null, opt);
        } finally {
            in.close();
        }
        if (opt.outWidth <= 0 || opt.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(opt.outWidth, opt.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options real = new BitmapFactory.Options();
        real.inSampleSize = sample;
        in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, real);
        } finally {
            in.close();
        }
    }

    /**
     * Decodes a QR code from the bitmap's pixels; returns its text, or null when none is found.
     * The hybrid binarizer is tried first, then the global histogram one, which copes better with
     * evenly lit, low-contrast shots.
     */
    public static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        BinaryBitmap[] attempts = {
                new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source))
        };
        for (BinaryBitmap binary : attempts) {
            try {
                Result result = reader.decodeWithState(binary);
                if (result != null && !TextUtils.isEmpty(result.getText())) {
                    return result.getText();
                }
            } catch (NotFoundException e) {
                // Try the next binarizer.
            } finally {
                reader.reset();
            }
        }
        return null;
    }

    private class DecodeTask extends AsyncTask<Object, Object, String> {
        final Uri uri;
        Bitmap bitmap;

        DecodeTask(Uri uri) {
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            LoadingTools.showLoading(QRCodeActivity.this).show();
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                bitmap = loadBitmap(getContentResolver(), uri, MAX_DECODE_SIDE);
                return bitmap == null ? null : decode(bitmap);
            } catch (Exception e) {
                return null;
            } catch (OutOfMemoryError e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String text) {
            LoadingTools.dismissLoading();
            // The picture is only needed for decoding; it is not kept in the gallery.
            deleteTempImage();
            if (isFinishing()) {
                return;
            }
            if (!TextUtils.isEmpty(text)) {
                Intent intent = new Intent(QRCodeActivity.this, CarDetailsActivity.class);
                intent.putExtra("QR", text);
                startActivity(intent);
                finish();
                return;
            }
            if (bitmap != null) {
                photo.setImageBitmap(bitmap);
                if (shown != null && shown != bitmap) {
                    shown.recycle();
                }
                shown = bitmap;
                photo.setVisibility(View.VISIBLE);
            }
            tip.setText("未识别到二维码，请对准车辆二维码重新拍摄");
            ToastUtil.Toast(QRCodeActivity.this, "未识别到二维码，请重新拍摄");
        }
    }

    @Override
    protected void onDestroy() {
        photo.setImageDrawable(null);
        if (shown != null) {
            shown.recycle();
            shown = null;
        }
        super.onDestroy();
    }
}
