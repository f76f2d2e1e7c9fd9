/*
 * Shows a dialog-style screen, with a transparent window and no action bar styling, that asks for
 * an exhibit code. Tapping the button with any non-empty text returns it to the calling activity
 * as the "Exhibit_id" extra with result code input_by_text, and the screen closes. Empty input
 * does nothing.
 */
package com.briravio.mmgs.revamp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.budiyev.android.codescanner.CodeScanner;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.briravio.mmgs.R;
import com.briravio.mmgs.revamp.helper.AppHelper;

public class ExhibitCodeInput extends BaseActivity {

    /**
     * Public keys for intent extras and options, shared so other classes can refer to the same
     * strings.
     */
    public static final String BarcodeObject = "Barcode";

    public static final String AutoFocus = "AutoFocus";
    public static final String UseFlash = "UseFlash";

    private static final String TAG = "Barcode-reader";

    private static final int RC_HANDLE_CAMERA_PERM = 2;

    // result codes telling how the exhibit code was entered
    private static final int input_by_text = 2001;
    private static final int input_by_qrcode = 9001;
    private EditText etexhibitinput;

    private TextView alertTitle;
    private QRCodeReaderView qrCodeReaderView;
    private CodeScanner mCodeScanner;
    private Button btnexhibitinput;

    /**
     * customActionBar makes BaseActivity.onCreate skip the toolbar setup, and with transition off
     * the screen closes without a slide animation.
     */
    public ExhibitCodeInput() {
        super();
        setTransition(false);
        setCustomActionBar(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the window background lets the previous screen show around the dialog layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertTitle = (TextView)findViewById(R.id.alertTitle);
        alertTitle.setText(AppHelper.getInstance(getApplicationContext()).getCurrentLanguageString(new String[]{"Please enter Exhibit Code:", "請輸入展品編號：","请输入展品编号："}));

        etexhibitinput = (EditText)findViewById(R.id.etexhibitinput);
        ((EditText) findViewById(R.id.etexhibitinput)).requestFocus();

        btnexhibitinput = (Button) findViewById(R.id.btnExhibitInput);
        // Colours the button with the current theme colour from BaseActivity, so it matches the
        // screen that opened this one.
        btnexhibitinput.setBackgroundColor(getResources().getColor(getThemeColor()));

        btnexhibitinput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A blank field is ignored: no result is set and the screen stays open for another
                // try.
                if(!etexhibitinput.getText().toString().equals("")){
                    Intent data = new Intent();
                    data.putExtra("Exhibit_id", etexhibitinput.getText().toString());
                    // return the entered code to the caller
                    setResult(input_by_text, data);
                    finish();
                }
            }
        });

    }

    @Override
    protected int getResourceLayoutId() {
        // Supplies the layout that BaseActivity inflates; it must contain alertTitle,
        // etexhibitinput and btnExhibitInput.
        return R.layout.activity_exhibitcode;
    }

}
