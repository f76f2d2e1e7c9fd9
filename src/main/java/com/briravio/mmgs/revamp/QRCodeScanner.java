package com.briravio.mmgs.revamp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.budiyev.android.codescanner.CodeScanner;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.briravio.mmgs.R;

import java.util.Arrays;

public class QRCodeScanner extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener {

    private static final int input_by_qrcode = 9001;
    private static final int input_by_text = 2001;
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    public static final String AutoFocus = "AutoFocus";

    public static final String UseFlash = "UseFlash";
    public static final String BarcodeObject = "Barcode";
    public static final String CanInput = "CanInput";
    private QRCodeReaderView qrCodeReaderView;

    private CodeScanner mCodeScanner;
    private EditText etexhibitinput;
    private Button btnexhibitinput;

    private static final String TAG = "Barcode-reader";

    public QRCodeScanner() {
        super("Scan QR Code", "掃描二維碼", "扫描二维码");
        setTransition(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        qrCodeReaderView = findViewById(R.id.qrdecoderview);


        int rc = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            qrCodeReaderView.setOnQRCodeReadListener(this);
            qrCodeReaderView.setQRDecodingEnabled(true);
            qrCodeReaderView.setAutofocusInterval(2000L);
            qrCodeReaderView.setBackCamera();
            qrCodeReaderView.startCamera();
        } else {
            requestCameraPermission();
        }

        etexhibitinput = findViewById(R.id.etexhibitinput);
        etexhibitinput.setHint(getCurrentLanguageString(new String[]{"Enter the Exhibit Code", "輸入展品編號", "输入展品编号"}));

        btnexhibitinput = findViewById(R.id.btnExhibitInput);
        btnexhibitinput.setBackgroundColor(getResources().getColor(getThemeColor()));

        btnexhibitinput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etexhibitinput.getText().toString().equals("")){
                    Intent intent = new Intent ();
                    intent.putExtra("Exhibit_id", etexhibitinput.getText().toString());
                    setResult(input_by_text, intent);
                    finish();
                }
            }
        });

        if(!getIntent().getBooleanExtra(CanInput, true)){
            etexhibitinput.setVisibility(View.INVISIBLE);
            btnexhibitinput.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Handles the requesting of the camera permission.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("camera", requestCode + Arrays.toString(permissions) + Arrays.toString(grantResults));

            qrCodeReaderView = findViewById(R.id.qrdecoderview);
            qrCodeReaderView.setOnQRCodeReadListener(this);
            qrCodeReaderView.setQRDecodingEnabled(true);
            qrCodeReaderView.setAutofocusInterval(2000L);
            qrCodeReaderView.setBackCamera();
            qrCodeReaderView.startCamera();

            return;
        }

        // we have failed to get the permission
        showAlert("Camera permission is not permitted", "the Camera permission is required to use this feature");
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        Intent intent = new Intent();
        intent.putExtra(BarcodeObject, text);
        setResult(input_by_qrcode, intent);
        finish();

    }

    @Override
    protected int getResourceLayoutId() {
        return R.layout.activity_qrcode_scanner;
    }
}
