/*
 * Runs a marker-based AR video screen on an ArchitectView, set up from intent extras. onCreate
 * configures the view and reads the extras. It also prepares a "fail to detect" dialog and
 * schedules it to appear after 15 seconds unless the page has reported that the video started.
 * onPostCreate loads the video page and injects the item through makeJSString.
 * onJSONObjectReceived handles messages from the page: it marks the video as started, or captures
 * the screen and hands the bitmap to saveScreenCaptureToExternalStorage, which writes a JPEG to
 * the public Pictures folder and confirms with a dialog.
 */
package com.briravio.mmgs.revamp.architectView;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.briravio.mmgs.R;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.evvivo.architect.ArchitectJavaScriptInterfaceListener;
import com.evvivo.architect.ArchitectStartupConfiguration;
import com.evvivo.architect.ArchitectView;
import com.evvivo.common.camera.CameraSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleArActivity extends AppCompatActivity implements ArchitectJavaScriptInterfaceListener {
    /**
     * Intent extra keys that the caller must use when starting this screen; onCreate reads each
     * one back from the launching intent.
     */
    public static final String KeyARName = "name";
    public static final String KeyARMarkerUrl = "exhibit_ar_wtc";
    public static final String KeyARVideoUrl = "exhibit_ar_mp4";
    public static final String KeyARFallbackVideoUrl = "exhibit_ar_fallback_mp4";
    public static final String KeyARVideoTransparent = "exhibit_ar_transparent";
    public static final String KeyARVideoXOffset = "exhibit_ar_x";
    public static final String KeyARVideoYOffset = "exhibit_ar_y";
    public static final String KeyARVideoScale = "exhibit_ar_scale";
    public static final String KeyWithPhoto = "KeyWithPhoto";
    /**
     * Set only when the page sends a "videoStarted" message; once true, the scheduled runnable
     * shows no dialog.
     */
    private boolean videoStarted = false;
    /**
     * Set by the "try again" button so the next run of the runnable shows the shorter
     * secondMessage and drops the negative button.
     */
    private boolean isARDialog2nd = false;
    private static final String TAG = SimpleArActivity.class.getSimpleName();

    protected ArchitectView architectView;
    private ImageButton capButton;

    Context context;

    private Bitmap screenCapture;

    private String fallbackVideoUrl;
    private Runnable runnable;
    /**
     * One builder shared by onCreate and the delayed runnable; the runnable edits it in place
     * before each create().
     */
    private AlertDialog.Builder builder;
    /**
     * Start empty; for a lang value other than 0, 1 or 2 they stay empty, so the dialog shows a
     * blank title, message and button labels.
     */
    private String title = "", message = "", secondMessage = "", posBtnText = "", negBtnText = "";

    private String name, markerUrl, videoUrl;
    private boolean isVideoTransparent, isWithPhoto;
    private float videoXOffset, videoYOffset, videoScale;
    /**
     * Language index from the extras: 0 English, 1 Traditional and 2 Simplified Chinese, matching
     * the switch cases and localize.
     */
    private int lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            context = this;
            this.setContentView(R.layout.activity_simple_ar);

            // The capture button is hidden at first and shown only when the caller passes
            // KeyWithPhoto as true.
            capButton = (ImageButton) findViewById(R.id.capButton);
            Log.d("capButton", "" + capButton);
            if (capButton != null) {
                capButton.setOnClickListener(view -> {
                    // Asks the page to start a capture; the native capture itself runs when a
                    // "captureScreen" message comes back through onJSONObjectReceived.
                    architectView.callJavascript("World.captureScreen();");
                });
                capButton.setVisibility(View.INVISIBLE);
            }

            this.architectView = (ArchitectView) this.findViewById(R.id.architectView);
            Log.d("capButton architectView", "" + architectView);
            final ArchitectStartupConfiguration config = new ArchitectStartupConfiguration();
            config.setLicenseKey(getString(R.string.evvivo_license_key));
            config.setCameraPosition(CameraSettings.CameraPosition.BACK);
            config.setCameraResolution(CameraSettings.CameraResolution.AUTO);
            config.setCameraFocusMode(CameraSettings.CameraFocusMode.CONTINUOUS);
            config.setCamera2Enabled(true);

            // The startup configuration must be passed in onCreate, before onPostCreate loads any
            // page; registering this activity as listener routes page messages to
            // onJSONObjectReceived.
            this.architectView.onCreate(config);
            this.architectView.addArchitectJavaScriptInterfaceListener(this);

            // Keeps the display awake while the camera is scanning for the marker.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // A launch with no extras makes getExtras return null, and the NullPointerException
            // lands in the outer catch, which shows the error dialog. Missing float keys read as 0
            // and missing boolean keys as false.
            Bundle extras = getIntent().getExtras();
            name = extras.getString(KeyARName);
            markerUrl = extras.getString(KeyARMarkerUrl);
            videoUrl = extras.getString(KeyARVideoUrl);
            fallbackVideoUrl = extras.getString(KeyARFallbackVideoUrl);
            isVideoTransparent = extras.getBoolean(KeyARVideoTransparent);
            videoXOffset = extras.getFloat(KeyARVideoXOffset);
            videoYOffset = extras.getFloat(KeyARVideoYOffset);
            videoScale = extras.getFloat(KeyARVideoScale);
            isWithPhoto = extras.getBoolean(KeyWithPhoto);
            int color = extras.getInt("color");
            lang = extras.getInt("lang");
            if (capButton != null) {
                // MULTIPLY tints the icon with the caller's colour; a missing "color" extra reads
                // as 0, transparent black.
                capButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                if (isWithPhoto) {
                    capButton.setVisibility(View.VISIBLE);
                }
            }

            builder = new AlertDialog.Builder(this);
            // Reloads the page in instant-tracking mode and injects the same item; bound to a
            // button only in the museum-14 branch.
            DialogInterface.OnClickListener load = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Log.d("left", "left");
                    try {
                        architectView.load("samples/instantTracking/index.html");
                        Log.d("jsString", makeJSString());
                        architectView.callJavascript("World." + makeJSString());
                    } catch (IOException e) {
                        Log.e(TAG, "Exception while loading arExperience index.html.", e);
                    }
                }
            };
            // Opens FallbackVideoView with the fallback URL, fading between screens.
            DialogInterface.OnClickListener watch = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Log.d("left", "left");
                    Intent intent = new Intent(getApplicationContext(), FallbackVideoView.class);
                    intent.putExtra("video", fallbackVideoUrl);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            };
            // Dismisses the dialog and schedules the same runnable 15 seconds later, now marked as
            // the second attempt.
            DialogInterface.OnClickListener retry = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    isARDialog2nd = true;
                    new Handler().postDelayed(runnable, 15000);
                }
            };

            // The museum id decides the wording ("animation" rather than "video") and what the
            // positive button does.
            if (AppHelper.getInstance(context).getMuseum() == 14) {
                switch (lang) {
                    case 0: // English
                        title = "Fail to Detect";
                        message = "Unable to scan for triggering the augmented reality (AR) effect. You can choose to watch the animation directly or try to scan it again.";
                        secondMessage = "Unable to scan for triggering the augmented reality (AR) effect. You can watch the animation directly";
                        posBtnText = "WATCH DIRECTLY";
                        negBtnText = "TRY AGAIN";
                        break;
                    case 1:
                        title = "未能偵測";
                        message = "暫時未能成功掃描以啟動擴增實境效果，你可以選擇直接觀看體驗動畫，或再試一次";
                        secondMessage = "暫時未能成功掃描以啟動擴增實境效果，你可以直接觀看體驗動畫";
                        posBtnText = "直接觀看";
                        negBtnText = "再試一次";
                        break;
                    case 2:
                        title = "未能侦测";
                        message = "暂时未能成功扫描以启动扩增实境效果，你可以选择直接观看体验动画，或再试一次";
                        secondMessage = "暂时未能成功扫描以启动扩增实境效果，你可以直接观看体验动画";
                        posBtnText = "直接观看";
                        negBtnText = "再试一次";
                        break;
                    default:
                        // For an unknown language in this branch, load becomes retry, so after the
                        // next line both buttons retry.
                        load = retry;
                }
                // This museum restarts tracking instead of playing the fallback video
                watch = load;
            } else {
                switch (lang) {
                    case 0: // English
                        title = "Fail to Detect";
                        message = "Unable to scan for triggering the augmented reality (AR) effect. You can choose to watch the video directly or try to scan it again.";
                        secondMessage = "Unable to scan for triggering the augmented reality (AR) effect. You can watch the video directly.";
                        posBtnText = "WATCH DIRECTLY";
                        negBtnText = "TRY AGAIN";
                        break;
                    case 1:
                        title = "未能偵測";
                        message = "暫時未能成功掃描以啟動擴增實境效果，你可以選擇直接觀看體驗影片，或再試一次";
                        secondMessage = "暫時未能成功掃描以啟動擴增實境效果，你可以直接觀看體驗影片";
                        posBtnText = "直接觀看";
                        negBtnText = "再試一次";
                        break;
                    case 2:
                        title = "未能侦测";
                        message = "暂时未能成功扫描以启动扩增实境效果，你可以选择直接观看体验影片，或再试一次";
                        secondMessage = "暂时未能成功扫描以启动扩增实境效果，你可以直接观看体验影片";
                        posBtnText = "直接观看";
                        negBtnText = "再试一次";
                        break;
                    default:
                        // For an unknown language in the other branch, the positive button also
                        // retries instead of opening the fallback video.
                        watch = retry;
                }
            }

            builder.setTitle(title);
            builder.setMessage(message);
            // The positive button gets watch, which by now may be the fallback video, a reload in
            // tracking mode, or retry, depending on the branches above.
            builder.setPositiveButton(posBtnText, watch);
            builder.setNegativeButton(negBtnText, retry);

            runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Objects.equals treats a null fallback URL as different from "", so a
                        // missing extra still lets the dialog appear; only an explicit empty
                        // string skips it.
                        if (!Objects.equals(fallbackVideoUrl, "") && !videoStarted) {
                            if (isARDialog2nd) {
                                builder.setMessage(secondMessage);
                                // Passing null as the listener and text removes the "try again"
                                // button from this and every later dialog built from this builder.
                                builder.setNegativeButton(null, null);
                            }
                            AlertDialog dialog = builder.create();
                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialogInterface) {
                                    // Button colours can only be set once the dialog is shown,
                                    // because getButton returns the buttons only after that.
                                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                                }
                            });
                            dialog.show();
                        } else if (AppHelper.getInstance(context).getMuseum() == 14) {
                            if (!videoStarted) {
                                if (isARDialog2nd) {
                                    builder.setMessage(secondMessage);
                                    builder.setNegativeButton(null, null);
                                }
                                AlertDialog dialog = builder.create();
                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialogInterface) {
                                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception while showing Dialog :", e);
                    }
                }
            };

            // The first check runs 15 seconds after creation; the Handler is bound to the main
            // looper because onCreate runs on the UI thread.
            new Handler().postDelayed(runnable, 15000);
        } catch (Exception e) {
            // Any failure during setup, including a missing extras bundle, ends here. The dialog
            // text comes from localize, so a lang that was never read stays 0 and gives English.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(localize(new String[]{"Error", "錯誤", "错误"}));
            builder.setMessage(localize(new String[]{
                    "An error occurred in the programme. Please try again later. If the problem persists, it may be because that this device does not support the augmented reality feature of the programme.",
                    "程式發生錯誤，請稍後再試。如問題持續，可能與此裝置未能支援程式的擴增實景功能有關。",
                    "程式发生错误，请稍后再试。如问题持续，可能与此装置未能支援程式的扩增实景功能有关。"
            }));
            builder.setPositiveButton(localize(new String[]{"OK", "確定", "确定"}), null);
            final AlertDialog ad = builder.create();
            ad.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    ad.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                }
            });
            ad.show();
        }
    }

    /**
     * Builds the page call from the extras, e.g. name "A", markerUrl "m.wtc", videoUrl "v.mp4",
     * transparent true, x 0.5, y -1, scale 1.25, lang 2 gives addItem("A", "m.wtc", "v.mp4", true,
     * 0.50, -1.00, 1.250, 2); Locale.US keeps the decimal point a dot whatever the device language
     * is.
     */
    private String makeJSString() {
        return String.format(Locale.US, "addItem(\"%s\", \"%s\", \"%s\", %s, %.2f, %.2f, %.3f, %d);",
                name, markerUrl, videoUrl, isVideoTransparent ? "true" : "false",
                videoXOffset, videoYOffset, videoScale, lang);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The view's own onPostCreate must run before load; the page is then loaded and
        // World.addItem is called with the extras.
        this.architectView.onPostCreate();
        try {
            this.architectView.load("samples/general_video/index.html");
            Log.d("jsString", makeJSString());
            this.architectView.callJavascript("World." + makeJSString());
        } catch (IOException e) {
            // A failed load leaves the camera view without content; the user sees only this short
            // toast.
            Toast.makeText(this, "Could not load AR experience.", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Exception while loading arExperience index.html.", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle callback is forwarded so the view can start and stop its camera and
        // rendering along with the activity.
        this.architectView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.architectView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is cleared and this listener removed before the view is destroyed, so no page
        // message arrives at a finished activity.
        this.architectView.clearCache();
        this.architectView.removeArchitectJavaScriptInterfaceListener(this);
        this.architectView.onDestroy();
    }

    @Override
    public void onJSONObjectReceived(final JSONObject jsonObject) {
        Log.d("RECEIVED", String.valueOf(jsonObject));
        try {
            String message = jsonObject.getString("message");
            switch (message) {
                case "videoStarted":
                    videoStarted = true;
                    break;
                case "captureScreen":
                    // The captured bitmap arrives in the callback; both branches below call
                    // World.captureScreenEnd() so the page leaves capture mode whether or not the
                    // image is saved.
                    architectView.captureScreen(1, new ArchitectView.CaptureScreenCallback() {
                        @Override
                        public void onScreenCaptured(Bitmap bitmap) {
                            Log.d("CAPTURED", String.valueOf(bitmap));
                            if (ContextCompat.checkSelfPermission(SimpleArActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                    PackageManager.PERMISSION_GRANTED) {
                                Log.d("CAPTURED", "Not Granted");
                                // Asks for storage permission with request code 3. No result
                                // handler is shown here, so below API 33 this capture is not
                                // saved, and a later capture after a grant takes the other branch.
                                ActivityCompat.requestPermissions(SimpleArActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    // On API 33 and above the write is attempted without the
                                    // grant, because WRITE_EXTERNAL_STORAGE is no longer granted
                                    // there.
                                    saveScreenCaptureToExternalStorage(bitmap);
                                }
                                architectView.callJavascript("World.captureScreenEnd();");
                            } else {
                                Log.d("CAPTURED", "Grant, now save");
                                saveScreenCaptureToExternalStorage(bitmap);
                                architectView.callJavascript("World.captureScreenEnd();");
                            }
                        }
                    });
                    break;
            }
        } catch (JSONException e) {
            Log.e("onJSONObjectReceived", String.valueOf(e));
        }
    }

    /**
     * Writes the bitmap as a JPEG in the public Pictures folder, shows a confirmation dialog and
     * asks the media scanner to index the file; a null bitmap does nothing.
     */
    private void saveScreenCaptureToExternalStorage(final Bitmap bitmap) {
        Log.d("screenCapture", String.valueOf(bitmap));
        if (bitmap != null) {
            final File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            // Create image file having current timestamp in its name
            final File file = new File(storageDir.toString(), "screenCapture" + "-" + System.currentTimeMillis() + ".jpg");
            // The name uses the current time in milliseconds, e.g.
            // screenCapture-1700000000000.jpg, so captures do not overwrite each other.
            Log.d("mmgs.mmgs", "Saving image to: " + file.toString());

            try {
                // Write image as JPEG in above created file
                FileOutputStream fo = new FileOutputStream(file);
                // Quality 90 on the 0–100 JPEG scale; the stream is flushed and closed before the
                // dialog is built.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fo);
                fo.flush();
                fo.close();
                Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Panton-Regular.otf");
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_confirm_with_title);
                TextView title = (TextView) dialog.findViewById(R.id.title);
                title.setTypeface(type, Typeface.BOLD);
                TextView content = (TextView) dialog.findViewById(R.id.content);
                content.setTypeface(type);
                Button btn = (Button) dialog.findViewById(R.id.confirm);
                btn.setTypeface(type);
                // The language here comes from the "Setting" preferences rather than from lang;
                // the default -1 leaves the layout's own texts in place.
                SharedPreferences setting = getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
                switch (setting.getInt("Language", -1)) {
                    case 0://In English
                        title.setText("A photo is taken");
                        content.setText("");
                        btn.setText("OK");
                        break;
                    case 1://In Traditional Chinese
                        title.setText("拍攝成功");
                        content.setText("");
                        btn.setText("確定");
                        break;
                    case 2://In Simplified Chinese
                        title.setText("拍摄成功");
                        content.setText("");
                        btn.setText("确定");
                        break;
                    default:
                        break;
                }
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Initiate media scan and put the new things into the gallery
                MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d("mmgs.mmgs", "The gallery has been updated.");
                    }
                });

                // Not cancellable, so only the confirm button, whose listener dismisses it, can
                // close the dialog.
                dialog.setCancelable(false);
                dialog.show();
            } catch (final Exception e) {
                // Any failure while writing or building the dialog is reported in a long toast
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SimpleArActivity.this, "Unexpected error, " + e, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Picks the entry for lang from an array of at least three texts; any value other than 0, 1 or
     * 2 falls back to index 1, e.g. lang 5 with {"Error", "錯誤", "错误"} gives "錯誤".
     */
    private String localize(String[] texts) {
        switch (lang) {
            case 0:
                return texts[0];
            case 1:
                return texts[1];
            case 2:
                return texts[2];
            default:
                return texts[1];
        }
    }
}
