package tw.com.jaltetix.r00.storeassetract;

import app.reader.ui.ClickDispatcher;

import store.WindowInsetsListener;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRCodeScanActivity extends Activity implements ZXingScannerView.ResultHandler {
    public TextView resultMessage;

    public ZXingScannerView scannerView;
    public ImageButton resultIcon;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_scan_layout);

        View rootLayout = findViewById(R.id.rootLayout);
        if (rootLayout != null) {
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new WindowInsetsListener());
        }

        ZXingScannerView scannerView = (ZXingScannerView) findViewById(R.id.zxingScannerView);
        this.scannerView = scannerView;

        ImageButton resultIcon = (ImageButton) findViewById(R.id.scanResultIcon);
        this.resultIcon = resultIcon;

        TextView resultMessage = (TextView) findViewById(R.id.scanResultMsg);
        this.resultMessage = resultMessage;

        ImageButton cancelButton = (ImageButton) findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(new ClickDispatcher(this, 11));
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Stops the preview and releases the camera and its thread; onResume starts them again.
        this.scannerView.stopCamera();
    }

    @Override
    public final void onResume() {
        super.onResume();

        this.scannerView.setResultHandler(this);

        // Use the first back-facing camera, otherwise the last camera found
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // With no cameras, -1 is passed on as the camera id.
        int cameraId = -1;
        for (int index = 0; index < cameraCount; index++) {
            cameraId = index;
            Camera.getCameraInfo(index, cameraInfo);
            // 0 is CameraInfo.CAMERA_FACING_BACK.
            if (cameraInfo.facing == 0) {
                break;
            }
        }

        // The library opens the camera on its own camera thread rather than the UI thread.
        this.scannerView.startCamera(cameraId);
    }

    /**
     * Hands the scanned text back to the store (request 102): a web address under "WebUrl", any
     * other code under the key the store reads it from.
     */
    @Override
    public void handleResult(Result rawResult) {
        String text = rawResult.getText();
        Intent data = new Intent();
        if (text.startsWith("http://") || text.startsWith("https://")) {
            data.putExtra("WebUrl", text);
        } else {
            data.putExtra("", text);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
