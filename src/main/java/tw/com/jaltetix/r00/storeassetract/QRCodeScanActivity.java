package tw.com.jaltetix.r00.storeassetract;

import app.reader.ui.ClickDispatcher;

import camera.CameraScannerView;
import camera.CameraThread;
import camera.StartCameraTask;

import scanner.ResultHandler;

import store.WindowInsetsListener;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRCodeScanActivity extends Activity implements ResultHandler {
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

        // Stops the preview and detaches its callback before releasing the camera, so no frame
        // reaches a released camera. It then ends the camera thread; onResume recreates both.
        CameraScannerView scannerView = this.scannerView;

        // Stop the preview and release the camera
        if (scannerView.cameraWrapper != null) {
            scannerView.preview.stopPreview();
            scannerView.preview.cameraWrapper = null;
            scannerView.preview.previewCallback = null;
            scannerView.cameraWrapper.camera.release();

            scannerView.cameraWrapper = null;
        }

        HandlerThread cameraHandlerThread = scannerView.cameraThread;
        if (cameraHandlerThread != null) {
            cameraHandlerThread.quit();
            scannerView.cameraThread = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        this.scannerView.setResultHandler(this);
        CameraScannerView scannerView = this.scannerView;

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

        // A thread kept from before is reused; onPause sets it to null, so a new one is started
        // after each pause.
        if (scannerView.cameraThread == null) {
            CameraThread cameraHandlerThread = new CameraThread("CameraHandlerThread");
            cameraHandlerThread.scannerView = scannerView;
            cameraHandlerThread.start();

            scannerView.cameraThread = cameraHandlerThread;
        }

        HandlerThread cameraHandlerThread = scannerView.cameraThread;
        // The camera is opened on the camera thread's looper rather than the UI thread.
        new Handler(cameraHandlerThread.getLooper()).post(new StartCameraTask(cameraHandlerThread, cameraId, 0));
    }
}
