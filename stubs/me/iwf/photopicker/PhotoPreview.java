// Stand-in for PhotoPicker (me.iwf.photopicker.PhotoPreview): its builder starts PhotoPagerActivity, which answers
// RESULT_OK with the photos left (after deletions) under PhotoPicker.KEY_SELECTED_PHOTOS.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPreview {

    static final String EXTRA_PHOTOS = "photos";
    static final String EXTRA_CURRENT_ITEM = "current_item";
    static final String EXTRA_SHOW_DELETE = "show_delete";

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        private final Intent options = new Intent();

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photoPaths) {
            options.putStringArrayListExtra(EXTRA_PHOTOS, photoPaths);
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            options.putExtra(EXTRA_CURRENT_ITEM, currentItem);
            return this;
        }

        public PhotoPreviewBuilder setShowDeleteButton(boolean showDeleteButton) {
            options.putExtra(EXTRA_SHOW_DELETE, showDeleteButton);
            return this;
        }

        /**
         * This stub has only this form; PhotoPicker's builder also has start(Activity), using
         * PhotoPreview.REQUEST_CODE, and forms that start from a Fragment.
         */
        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPagerActivity.class);
            intent.putExtras(options);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
