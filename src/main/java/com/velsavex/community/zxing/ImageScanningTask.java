/*
 * Scans an image Uri for a barcode off the main thread through HtscCodeScanningUtil.scanImage. It
 * hands the possibly null Result to an ImageScanningCallback on the main thread.
 */
package com.velsavex.community.zxing;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.google.zxing.Result;

public class ImageScanningTask extends AsyncTask<Uri, Void, Result> {

    private Uri uri;
    private ImageScanningCallback callback;

    public ImageScanningTask(Uri uri, final ImageScanningCallback callback){
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    protected Result doInBackground(Uri... params) {
        // The varargs params are ignored; the Uri given to the constructor is scanned instead.
        return HtscCodeScanningUtil.scanImage(uri);
    }

    @Override
    protected void onPostExecute(@Nullable Result result) {
        super.onPostExecute(result);
        // Runs on the main thread; a null result is passed to the callback unchanged.
        callback.onFinishScanning(result);
    }

    public interface ImageScanningCallback{
        void onFinishScanning(@Nullable Result result);
    }

}
