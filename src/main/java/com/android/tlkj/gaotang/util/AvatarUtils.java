/*
 * Drives avatar picking through a host Fragment. intentToCapture or intentToGallery starts an
 * activity for result. The fragment must forward its results to handleActivityResult, which sends
 * the image to the system crop activity and then reports the crop file to the callback. Capture
 * and crop files live in the external cache dir and are kept in fields between these calls.
 */
package com.android.tlkj.gaotang.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * 头像：拍照或从图库选图，裁剪后回调裁剪出的文件
 */
public class AvatarUtils {
    /**
     * These codes tell the three steps apart; a host that uses the same codes elsewhere would have
     * its results handled here.
     */
    private static final int REQUEST_CAPTURE = 3001;
    private static final int REQUEST_GALLERY = 3002;
    private static final int REQUEST_CROP = 3003;

    private final Fragment mFragment;
    private CropImageCallback mCropImageCallback;
    private File mCaptureFile;
    private File mCropFile;

    public interface CropImageCallback {
        void onCropImage(File cropPhotoFile, Intent data);
    }

    public AvatarUtils(Fragment fragment) {
        mFragment = fragment;
    }

    public void setCropImageCallback(CropImageCallback callback) {
        mCropImageCallback = callback;
    }

    public void intentToCapture() {
        // The camera writes straight to this file through EXTRA_OUTPUT, and the fixed name means
        // each capture overwrites the last.
        mCaptureFile = new File(mFragment.getActivity().getExternalCacheDir(), "avatar_capture.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCaptureFile));
        mFragment.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    public void intentToGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        mFragment.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * 只处理本类发起的请求，其余请求码忽略
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed step stops the chain without calling back.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAPTURE:
                cropImage(Uri.fromFile(mCaptureFile));
                break;
            case REQUEST_GALLERY:
                // A gallery result without a data URI is dropped.
                if (data != null && data.getData() != null) {
                    cropImage(data.getData());
                }
                break;
            case REQUEST_CROP:
                if (mCropImageCallback != null) {
                    // The callback receives the file named in the crop request, with the returned
                    // Intent passed through unchanged.
                    mCropImageCallback.onCropImage(mCropFile, data);
                }
                break;
            default:
                break;
        }
    }

    private void cropImage(Uri uri) {
        mCropFile = new File(mFragment.getActivity().getExternalCacheDir(), "avatar_crop.jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Requests a 300x300 square crop that is written to mCropFile rather than returned as
        // bitmap data in the Intent.
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCropFile));
        mFragment.startActivityForResult(intent, REQUEST_CROP);
    }
}
