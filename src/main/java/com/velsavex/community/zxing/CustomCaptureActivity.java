/*
 * Runs zxing's CaptureManager on a custom layout and adds an album button. A picked picture is
 * decoded by ImageScanningTask and, if it holds a code, goes back in the same kind of result
 * intent that CaptureManager builds for a camera scan. Each lifecycle and permission callback is
 * passed on to the CaptureManager, which owns the camera.
 */
package com.velsavex.community.zxing;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.velsavex.community.R;
import com.yanzhenjie.album.Album;

import java.io.File;

/**
 * The QR scan screen that IntentIntegrator opens: zxing's camera capture, and a button that reads
 * the code from a picture in the album. Either way the code goes back as the capture's scan result.
 */
public class CustomCaptureActivity extends AppCompatActivity {

    private CaptureManager capture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_capture);
        DecoratedBarcodeView barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        capture = new CaptureManager(this, barcodeScannerView);
        // Takes the scan options from the launching intent and any saved state; decode then starts
        // scanning the camera for one code.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
        // With singleChoice the result holds one picked file, read at index 0, and its path
        // becomes a file URI for the scanner.
        findViewById(R.id.btn_album).setOnClickListener(v -> Album.image(this)
                .singleChoice()
                .onResult(result -> scanImage(Uri.fromFile(new File(result.get(0).getPath()))))
                .start());
    }

    private void scanImage(Uri uri) {
        new ImageScanningTask(uri, result -> {
            // No code found: the screen stays open, so the camera or another picture can still be
            // tried.
            if (result == null) {
                Toast.makeText(this, "未发现二维码", Toast.LENGTH_SHORT).show();
                return;
            }
            // BarcodeResult wraps the decoded zxing Result with no source image, and the null
            // second argument adds no barcode image path.
            setResult(RESULT_OK, CaptureManager.resultIntent(new BarcodeResult(result, null), null));
            finish();
        }).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each forwarded callback lets CaptureManager start and stop the camera along with the
        // screen.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera permission answer goes to CaptureManager, which can then open the camera or
        // handle a refusal.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
