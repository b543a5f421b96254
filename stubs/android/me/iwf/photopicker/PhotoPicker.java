// Local stand-in for the PhotoPicker library (me.iwf.photopicker.PhotoPicker): starts
// PhotoPickerActivity, which lets the system picker choose images and returns their file paths.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * The caller's onActivityResult gets RESULT_OK and, under {@link #KEY_SELECTED_PHOTOS}, an
 * ArrayList&lt;String&gt; of paths of copies in the app's cache dir; RESULT_CANCELED otherwise.
 */
public class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT", EXTRA_SHOW_CAMERA = "SHOW_CAMERA", EXTRA_SHOW_GIF = "SHOW_GIF";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int count = 9;
        private boolean camera = true, gif;

        public PhotoPickerBuilder setPhotoCount(int count) {
            this.count = count;
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean show) {
            camera = show;
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean show) {
            gif = show;
            return this;
        }

        /** The system picker shows its own preview, so this has no effect. */
        public PhotoPickerBuilder setPreviewEnabled(boolean enabled) {
            return this;
        }

        public Intent getIntent(Activity activity) {
            return new Intent(activity, PhotoPickerActivity.class).putExtra(EXTRA_MAX_COUNT, count)
                    .putExtra(EXTRA_SHOW_CAMERA, camera).putExtra(EXTRA_SHOW_GIF, gif);
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(getIntent(activity), requestCode);
        }
    }
}
