/*
 * Shows the launch screen. It ends the process when an su binary sits in a common system path,
 * stores language and font-size defaults on first run, and applies the stored language to the
 * resources. It then asks for location permission, and on Android 12 and later for Bluetooth scan
 * permission, before moving on. Both onCreate and onRequestPermissionsResult lead into startUp,
 * whose started flag lets only one delayed transition be posted per activity instance. The Setting
 * preferences are shared state: Language picks the locale and the dialog text, and FirstStart
 * picks the next screen.
 */
package com.briravio.mmgs.revamp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.briravio.mmgs.R;
import com.briravio.mmgs.TAC;
import com.briravio.mmgs.revamp.helper.AlertDialogHelper;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.ui.myTextView;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;

public class SplashScreen extends AppCompatActivity {
    SharedPreferences settings;
    private Context context;

    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so they must stay distinct.
     */
    final int GPS=1;
    final int BLEScan=2;

    /**
     * Delay in milliseconds before startUp moves on, so 3000 keeps the splash visible for three
     * seconds.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    /**
     * Set once startUp has run; both the direct path and the dialog callbacks can reach startUp,
     * and this flag stops the transition from being posted twice.
     */
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Takes a SHA digest of each signing certificate and Base64-encodes it; any failure is
            // swallowed by the two catches below, so startup continues either way.
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                byte[] bytes = signature.toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(bytes);
                Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // if package not found
        } catch (Exception e) {
            // if no such algo exist
        }
        // exit when an "su" binary is present (rooted device)
        String[] paths = new String[]{
                "/system/bin/",
                "/system/xbin/",
                "/system/sbin/",
                "/sbin/",
                "/vendor/bin/",
        };

        // Looks for a file named su in each directory; the first hit ends the process at once. An
        // exception stops the scan rather than moving to the next path.
        for (String path : paths) {
            try {
                File file = new File(path + "su");
                if (file.exists()){
                    System.exit(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        settings = getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // A value of -1 means no language is stored yet, which is the first run. The default comes
        // from the device locale: zh with country CN gives 2, any other zh such as zh_TW gives 1,
        // and everything else gives 0. FontSize is set to 1 only here, so later choices are kept.
        if (settings.getInt("Language", -1) == -1) {
            SharedPreferences.Editor editor = settings.edit();
            if(Locale.getDefault().getLanguage().equals("zh")) {
                if(Locale.getDefault().getCountry().equals("CN"))
                    editor.putInt("Language", 2);
                else
                    editor.putInt("Language", 1);
            }
            else
                editor.putInt("Language", 0);
            editor.putInt("FontSize", 1);
            editor.apply();
        }


        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        int language = settings.getInt("Language", -1);

        // Maps the stored code to a locale: 0 English, 1 traditional Chinese, 2 simplified
        // Chinese; any other value leaves the locale unchanged. updateConfiguration runs before
        // setContentView so the layout inflates with the chosen strings.
        switch(language){
            case(0):
                conf.locale = Locale.ENGLISH;
                break;
            case(1):
                conf.locale= Locale.TRADITIONAL_CHINESE;
                break;
            case(2):
                conf.locale = Locale.SIMPLIFIED_CHINESE;
                break;
        }
        res.updateConfiguration(conf, dm);

        setContentView(R.layout.splash_screen);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.parseColor("#13C3BC"));

        AppHelper.getInstance(this).getZhTypeface();

        // The text is read after the locale switch, so the splash caption appears in the chosen
        // language.
        myTextView t = (myTextView)findViewById(R.id.textView);
        t.fixSize = true;
        t.setLanguageText(getResources().getString(R.string.imguide));
        t.setDefault(this);

        AppHelper appHelper = AppHelper.getInstance(SplashScreen.this);
        appHelper.checkGMSExist();
        appHelper.isGMSExist();

        // Only fine location is checked. If it is missing, three permissions are requested
        // together and startUp waits for the result callback; otherwise navigation is scheduled at
        // once and Bluetooth scan is not requested here.
        if(ContextCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SplashScreen.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE}, GPS);
        }
        else{
            startUp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case GPS: {
                // Only the first result, fine location, decides the outcome. On Android 12 (S) and
                // later a missing Bluetooth scan permission is requested as a second round;
                // otherwise startup proceeds.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(SplashScreen.this, new String[] {Manifest.permission.BLUETOOTH_SCAN}, BLEScan);
                    else
                        startUp();
                } else {
                    // Dialog text follows the stored Language: 0 English, 2 simplified Chinese,
                    // and any other value traditional Chinese. The button asks for location again
                    // and calls startUp straight away, so the app moves on whatever the second
                    // answer is.
                    AlertDialogHelper.getInstance(SplashScreen.this).showAlert((settings.getInt("Language", -1) == 0) ? "Permission Required" : (settings.getInt("Language", -1) == 2) ? "请求权限" : "請求權限", (settings.getInt("Language", -1) == 0) ? "Location permission is required to use this application" : (settings.getInt("Language", -1) == 2) ? "需要定位服务才能找到博物馆中最近的展品和设施。" : "需要定位服務才能找到博物館中最近的展品和設施。", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(SplashScreen.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, GPS);
                            startUp();
                        }
                    });
                }
                break;
            }
            case BLEScan:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startUp();
                }
                else {
                    // Uses the same language choice as the location dialog; the button asks for
                    // Bluetooth scan again and starts up without waiting for the answer.
                    AlertDialogHelper.getInstance(SplashScreen.this).showAlert((settings.getInt("Language", -1) == 0) ? "Permission Required" : (settings.getInt("Language", -1) == 2) ? "请求权限" : "請求權限", (settings.getInt("Language", -1) == 0) ? "Location permission is required to use this application" : (settings.getInt("Language", -1) == 2) ? "允许「附近的装置」以利用蓝芽连接到iBeacon进行定位。" : "允許「附近的裝置」以利用藍芽連接到iBeacon進行定位。", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(SplashScreen.this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, BLEScan);
                            startUp();
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns at once on a repeat call. The first call posts the navigation on a Handler bound to
     * the calling thread's looper, after SPLASH_DISPLAY_LENGTH.
     */
    private void startUp(){
        if (started)
            return;
        started = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An absent FirstStart (-1) sends the user to TAC with a slide-in; any stored
                // value goes to Landing with a fade. finish removes the splash so Back does not
                // return to it.
                if(settings.getInt("FirstStart", -1) == -1){
                    Intent i = new Intent(SplashScreen.this, TAC.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    finish();
                }
                else {
                    Intent i = new Intent(SplashScreen.this, Landing.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }
}
