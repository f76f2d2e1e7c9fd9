/*
 * Runs one exhibit game inside a single activity, built from the JSON that the launching Intent
 * carries in its "game" extra. onCreate parses that JSON into fields through loadJson and then
 * shows an instruction page. That page's Play button picks a builder by game type (QA,
 * spot-the-difference, line match, treasure hunt, 3D, panorama), which fills the main page's inner
 * ViewFlipper with one page per question; AR and stamp games are handed to other activities
 * instead. The outer ViewFlipper holds the instruction, main game and result pages in that order,
 * and showNext steps through them. Builders, dialogs and result screens share several fields:
 * score, questionID, an elapsed-seconds counter driven by a Handler, and ImageList, which tracks
 * pending image loads for the progress dialog.
 */
package com.briravio.mmgs.revamp;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import com.ibm.icu.text.NumberFormat;
import com.briravio.mmgs.R;
import com.briravio.mmgs.VideoView;
import com.briravio.mmgs.library.CircleAngleAnimation;
import com.briravio.mmgs.library.MyViewPagerAdapter;
import com.briravio.mmgs.library.TableRadioGroup;
import com.briravio.mmgs.library.UsefulScript;
import com.briravio.mmgs.outdoor.Youtubeplayer;
import com.briravio.mmgs.revamp.architectView.SimpleArActivity;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.ui.Circle;
import com.briravio.mmgs.ui.myButton;
import com.briravio.mmgs.ui.myRadioButton;
import com.briravio.mmgs.ui.myTextView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity; getCurrentLanguage, getCurrentLanguageName, getThemeColor, getUUID,
 * getDomain and getMuseum are used below without being defined here, so they are inherited
 * helpers.
 */
public class Game extends BaseActivity {

    /**
     * JSON keys read for AR games in loadJson; gotoArGame writes the same literal strings as
     * Intent extra keys, so the two must stay in step.
     */
    protected static final String KeyARMarkerUrl = "exhibit_ar_wtc";
    protected static final String KeyARVideoUrl = "exhibit_ar_mp4";
    protected static final String KeyARFallbackVideoUrl = "exhibit_ar_fallback_mp4";
    protected static final String KeyARVideoTransparent = "exhibit_ar_transparent";
    protected static final String KeyARVideoXOffset = "exhibit_ar_x";
    protected static final String KeyARVideoYOffset = "exhibit_ar_y";
    protected static final String KeyARVideoScale = "exhibit_ar_scale";
    /**
     * Request code sent with the camera permission request in checkArGamePermission.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 9999;
    /**
     * Static, so it is shared by every Game instance; onCreate reassigns it from
     * AppHelper.getInstance each time.
     */
    private static AppHelper appHelper;
    //language
    public String[] subset_complete_msg = new String[3];
    /**
     * Each three-element String array in this class is indexed by language: 0 is English, 1 and 2
     * are the Chinese variants, matching the _eng, _cht and _chn JSON keys.
     */
    public String[] fullset_complete_msg = new String[3];
    /**
     * Filled only for stamp games and forwarded to the Stamp activity as "complete_img".
     */
    public String[] stamp_complete_img = new String[3];
    //stamp game
    public ArrayList<com.briravio.mmgs.outdoor.Stamp> stamps;
    /**
     * Read from "have_prize" only for stamp games; it stays false otherwise.
     */
    public boolean havePrize;
    public String game_id;
    /**
     * Game type from JSON. The Play handler and most checks compare it without regard to case, but
     * loadJson and the switch in showAnswerNote compare it exactly.
     */
    public String type;
    public String exhibit_parent;
    /**
     * Number of entries in the "stamps" array; set only when the type is "stamp".
     */
    public int stamp_num;
    public int ss_stamp_num;
    /**
     * The AR fields keep these defaults unless the type is ar or arphoto, in which case loadJson
     * fills them with optString/optBoolean/optDouble fallbacks.
     */
    protected String arMarkerUrl = "";
    protected String arVideoUrl = "";
    protected String arFallbackVideoUrl = "";
    protected boolean isWithPhoto;
    protected boolean arVideoIsTransparent;
    /**
     * Defaults to 0 when the JSON omits exhibit_ar_scale.
     */
    protected float arVideoScale;
    protected float arVideoXOffset;
    protected float arVideoYOffset;
    /**
     * Length of the questions (or checkpoints) array. Handlers compare the displayed page with
     * questions_count - 1 to detect the last question.
     */
    int questions_count;
    /**
     * Parsed from a JSON string; used as the denominator in the QA and line-match results and in
     * the finish tracking URL.
     */
    int solution_count;
    /**
     * ICU formatters whose locale carries a numbers keyword, so they print numbers in Han
     * numerals; only the treasure-hunt hint headings use them.
     */
    NumberFormat hant_format;
    NumberFormat hans_format;
    /**
     * Non-null only after a stamp game's "stamps" array is read; the stamp loop in loadJson checks
     * for null before using it.
     */
    JSONArray stamps_json;
    // view
    String exhibit_game_bg;
    String exhibit_game_popupbg;
    /**
     * QA only. Next sets it true and one Back press clears it, so Back works once after each Next.
     */
    boolean allowBack;
    LayoutInflater layoutInflater;
    /**
     * The flipper inside main_game that holds one page per question; each builder assigns it
     * before adding pages.
     */
    ViewFlipper vf_question;
    /**
     * Index of the first page not yet graded. Handlers compare it with the displayed page to tell
     * a fresh answer from a page being revisited, and increment it after grading.
     */
    int questionID = 0;
    /**
     * Incremented for each correct QA answer and each correct line-match pair; the results screens
     * read it.
     */
    int score = 0;
    /**
     * Every timer label on every page, so timerRun can update them all and whichever page is
     * visible shows the current time.
     */
    List<TextView> L_text_time = new ArrayList<>();
    /**
     * Inflated in onCreate. instruction, main_game and result are added to game as children 0, 1
     * and 2.
     */
    public View list_item, instruction, main_game, result;
    //qa diff LM TH
    String[] exhibit_title = new String[3];
    String[] exhibit_3d = new String[3];
    String[] exhibit_panorama = new String[3];
    String[] exhibit_note = new String[3];
    String[] exhibit_desc = new String[3];
    JSONArray questions;
    /**
     * Stays null until the first spot-the-difference bitmap loads. The pre-draw listener in
     * setGameDiff waits for element 0 to be non-null before placing circles; each later load
     * overwrites it.
     */
    Integer[] diffImageOrigXY = new Integer[2];
    JSONArray rank;
    /**
     * rank values parsed to ints. An entry of -1 is skipped when the result rank is worked out.
     */
    List<Integer> int_rank = new ArrayList<>();
    /**
     * Outer flipper: instruction, main game, result.
     */
    public ViewFlipper game;
    private JSONObject json_game;
    /**
     * One flag per image request, appended as false by the Load* methods and set true on load or
     * failure. The progress dialog closes once every flag is true.
     */
    private List<Boolean> ImageList = new ArrayList<>();
    /**
     * Non-cancelable spinner. The diff, line-match and treasure builders show it, and it is
     * dismissed when all ImageList flags are true, or at once when no image was requested.
     */
    private ProgressDialog mDialog;
    /**
     * Optional Intent extra. When present for a stamp game, setInstruction opens the Stamp
     * activity right away instead of waiting for Play.
     */
    private String stampExhibitId;
    // timer
    private Handler mHandlerTime = new Handler();
    /**
     * Whole seconds counted by timerRun; the diff and treasure results format it as mm:ss.
     */
    private int m_nTime = 0;
    /**
     * Dialogs set this to freeze counting while they are open. timerRun keeps rescheduling itself
     * meanwhile, so clearing the flag is enough to resume.
     */
    private boolean pauseTimer = false;
    /**
     * Tick counter from 0 to 9 within the current second; a second is counted when it is 0.
     */
    int t = 0;
    // ticks every 100 ms; the elapsed time advances once every 10 ticks
    private final Runnable timerRun = new Runnable() {
        @Override
        public void run() {
            // While paused, neither t nor m_nTime changes, so a resumed second restarts from the
            // same tick.
            if (!pauseTimer) {
                // Example: m_nTime reaching 3725 gives h = 1, m = 2, s = 5, and every label shows
                // 01:02:05.
                if (t == 0) {
                    m_nTime += 1;
                    int h = m_nTime / 3600;
                    int m = m_nTime % 3600 / 60;
                    int s = m_nTime % 60;
                    for (TextView text_time : L_text_time) {
                        text_time.setText(String.format("%02d:%02d:%02d", h, m, s));
                    }
                }
                // Wraps 9 back to 0, so ten 100 ms ticks make one counted second.
                t = (t + 1) % 10;
            }
            // Reposts whether or not it is paused, so the loop runs until removeCallbacks in
            // showAnswerNote or onDestroy stops it.
            mHandlerTime.postDelayed(this, 100);
        }
    };

    /**
     * Passes the screen titles to BaseActivity and asks it for the custom action bar that onCreate
     * then configures.
     */
    public Game() {
        super("Game", "\u904a\u6232", "\u6e38\u620f");
        this.setCustomActionBar(true);
    }

    /**
     * Converts a 1-based number to spreadsheet-style column letters (bijective base 26). Each pass
     * takes the lowest letter from value - 1 and divides the rest by 26. Examples: 1 gives "A", 26
     * gives "Z", 27 gives "AA", 28 gives "AB"; 0 or negative input returns an empty string.
     */
    public static String IntToLetters(int value) {
        String letters = "";
        int baseLetter = 65;
        // The post-decrement turns 1..26 into 0..25 before the remainder, which is why no digit
        // stands for zero.
        while (value-- > 0) {
            int currentLetterID = value % 26;
            letters = ((char) (currentLetterID + baseLetter)) + letters;
            // Subtracting the remainder first makes the division exact. For 28: value 27, letter
            // index 1 ("B"), then (27 - 1) / 26 = 1, and the next pass adds "A".
            value = (value - currentLetterID) / 26;
        }
        return letters;
    }

    /**
     * Builds the themed action bar, inflates the three outer pages in order, parses the game JSON,
     * and then shows the instruction page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appHelper = AppHelper.getInstance(this);
        // Replaces the standard title with a custom toolbar view centered in the action bar,
        // colored with the theme color and titled in the current language.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(getThemeColor())));

        View v = this.getLayoutInflater().inflate(R.layout.toolbar, null);

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        Toolbar parent = (Toolbar) v.findViewById(R.id.toolbar);
        parent.setBackgroundColor(this.getResources().getColor(getThemeColor()));

        toolbar_title = (TextView) v.findViewById(R.id.toolbar_title);
        toolbar_title.setText(
                this.getCurrentLanguageString(title));

        actionBar.setCustomView(v, lp);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setIcon(R.color.transparent);
        actionBar.setHomeButtonEnabled(false);

        // Change status bar color
        getWindow().setStatusBarColor(this.getResources().getColor(getThemeColor()));

        // The ICU locale keywords select traditional and simplified Han numbering systems for the
        // hint headings in setgameTH.
        hant_format = NumberFormat.getInstance(new Locale("C@numbers=hant"));
        hans_format = NumberFormat.getInstance(new Locale("C@numbers=hans"));
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The views are inflated unattached and added to the outer flipper below, so lookups
        // through the activity (such as findViewById in setgame3D) can reach views inside them.
        list_item = layoutInflater.inflate(R.layout.item_exhibit, null);
        instruction = layoutInflater.inflate(R.layout.game_instruction, null);
        main_game = layoutInflater.inflate(R.layout.game, null);
        result = layoutInflater.inflate(R.layout.game_result, null);
        game = findViewById(R.id.vf_question);
        ImageView iv_background = findViewById(R.id.background);
        // The order of addView defines the flow: child 0 is the instruction, 1 the game, 2 the
        // result, and every showNext on game moves one step.
        game.addView(instruction);
        game.addView(main_game);
        game.addView(result);
        // Non-cancelable so the player cannot dismiss it while images are still loading.
        mDialog = new ProgressDialog(this, R.style.MyTheme);
        mDialog.setCancelable(false);
        mDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        Intent intent = getIntent();
        // If the "game" extra is not valid JSON, loadJson is skipped and every parsed field keeps
        // its default.
        try {
            json_game = new JSONObject(intent.getStringExtra("game"));
            stampExhibitId = intent.getStringExtra("stampExhibitId");
            loadJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Must run after loadJson, because it reads type, exhibit_title, exhibit_desc and
        // exhibit_game_bg.
        setInstruction();
    }

    /**
     * Tints a view's background; used to show buttons as enabled (theme color) or disabled
     * (R.color.disable).
     */
    public static void setButtonTint(View button, ColorStateList tint) {
        button.setBackgroundTintList(tint);
    }

    /**
     * getString and getJSONArray throw on a missing key, and a single catch covers the whole body,
     * so the first missing required key stops parsing there and leaves every later field unset. AR
     * keys and subcheckpoint use opt* reads, which fall back to defaults instead.
     */
    private void loadJson() {
        // convert json obj to fields
        try {
            exhibit_title[0] = json_game.getString("exhibit_title_eng");
            exhibit_title[1] = json_game.getString("exhibit_title_cht");
            exhibit_title[2] = json_game.getString("exhibit_title_chn");
            game_id = json_game.getString("game_id");
            exhibit_note[0] = json_game.getString("exhibit_note_eng");
            exhibit_note[1] = json_game.getString("exhibit_note_cht");
            exhibit_note[2] = json_game.getString("exhibit_note_chn");
            exhibit_desc[0] = json_game.getString("exhibit_desc_eng");
            exhibit_desc[1] = json_game.getString("exhibit_desc_cht");
            exhibit_desc[2] = json_game.getString("exhibit_desc_chn");
            exhibit_game_bg = json_game.getString("exhibit_game_bg");
            exhibit_game_popupbg = json_game.getString("exhibit_game_popupbg");
            exhibit_parent = json_game.getString("exhibit_parent");
            type = json_game.getString("type");
            rank = json_game.getJSONArray("rank");
            // 3D and panorama URLs are read only for their own types, so those arrays stay null
            // for other games.
            if (type.equals("3d")) {
                exhibit_3d[0] = json_game.getString("exhibit_3d_eng");
                exhibit_3d[1] = json_game.getString("exhibit_3d_cht");
                exhibit_3d[2] = json_game.getString("exhibit_3d_chn");
            }
            if (type.equals("panorama")) {
                exhibit_panorama[0] = json_game.getString("exhibit_panorama_eng");
                exhibit_panorama[1] = json_game.getString("exhibit_panorama_cht");
                exhibit_panorama[2] = json_game.getString("exhibit_panorama_chn");
            }
            // Treasure hunts keep their pages under "checkpoints"; every other type uses
            // "questions". Both end up in the same field.
            if (type.equals("treasure")) {
                questions = json_game.getJSONArray("checkpoints");
            } else {
                questions = json_game.getJSONArray("questions");
            }
            questions_count = questions.length();
            // solution_count arrives as a string; a non-numeric value throws
            // NumberFormatException, which the outer catch logs.
            solution_count = Integer.parseInt(json_game.getString("solution_count"));
            // Rank thresholds are also strings in the JSON and are converted one by one, keeping
            // their order.
            for (int i = 0; i < rank.length(); i++) {
                int_rank.add(Integer.parseInt(rank.getString(i)));
            }
            // Created for every type, so setgameStamp gets an empty list rather than null when the
            // JSON had no stamps.
            stamps = new ArrayList<>();
            if (type.equals("stamp")) {
                // The assignment inside the expression stores the array in stamps_json and its
                // length in stamp_num in one step.
                stamp_num = (stamps_json = json_game.getJSONArray("stamps")).length();
                ss_stamp_num = 0;
                subset_complete_msg[0] = json_game.getString("stamp_msg_subset_eng");
                subset_complete_msg[1] = json_game.getString("stamp_msg_subset_cht");
                subset_complete_msg[2] = json_game.getString("stamp_msg_subset_chn");
                fullset_complete_msg[0] = json_game.getString("stamp_msg_set_eng");
                fullset_complete_msg[1] = json_game.getString("stamp_msg_set_cht");
                fullset_complete_msg[2] = json_game.getString("stamp_msg_set_chn");
                stamp_complete_img[0] = json_game.getString("success_img_eng");
                stamp_complete_img[1] = json_game.getString("success_img_cht");
                stamp_complete_img[2] = json_game.getString("success_img_chn");
                havePrize = json_game.getBoolean("have_prize");
            }
            // stamps_json is set only in the stamp branch above, so other types skip this loop.
            if (stamps_json != null) {
                for (int i = 0; i < stamps_json.length(); i++) {
                    JSONObject stamp_json = stamps_json.getJSONObject(i);
                    // Latitude and longitude are stored as strings and parsed to doubles.
                    // subcheckpoint is read with optString, so an absent key gives an empty string
                    // instead of an exception.
                    com.briravio.mmgs.outdoor.Stamp stamp = new com.briravio.mmgs.outdoor.Stamp(
                            stamp_json.getString("img"),
                            stamp_json.getString("exhibit_id"),
                            stamp_json.getString("exhibit_title_eng"),
                            stamp_json.getString("exhibit_title_cht"),
                            stamp_json.getString("exhibit_title_chn"),
                            Double.parseDouble(stamp_json.getString("exhibit_map_lat")),
                            Double.parseDouble(stamp_json.getString("exhibit_map_lng")),
                            stamp_json.getBoolean("subset"),
                            stamp_json.optString("subcheckpoint")
                    );
                    stamps.add(stamp);
                }
            }
            // Both AR variants share the same settings; they differ only in the with-photo flag
            // chosen in checkArGamePermission.
            if (type.equalsIgnoreCase("ar") || type.equalsIgnoreCase("arphoto")) {
                arMarkerUrl = json_game.optString(KeyARMarkerUrl, "");
                arFallbackVideoUrl = json_game.optString(KeyARFallbackVideoUrl, "");
                arVideoUrl = json_game.optString(KeyARVideoUrl, "");
                arVideoIsTransparent = json_game.optBoolean(KeyARVideoTransparent, false);
                arVideoXOffset = (float) json_game.optDouble(KeyARVideoXOffset, 0);
                arVideoYOffset = (float) json_game.optDouble(KeyARVideoYOffset, 0);
                arVideoScale = (float) json_game.optDouble(KeyARVideoScale, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the 3D game page: a WebView that loads the current language's 3D URL into the inner
     * flipper, plus plus/minus buttons that change a shared zoom factor.
     */
    public void setgame3D() {

        ImageView iv_background = main_game.findViewById(R.id.background);
        // Looked up through the activity rather than main_game; this finds views inside main_game
        // because onCreate attached it to game.
        LinearLayout buttons_container = findViewById(R.id.buttons_container);
        View exitButton = findViewById(R.id.action_quit);
        // Sets the back button's accessibility label for language 0, 1 or 2, and only on Android O
        // or later.
        if (AppHelper.getInstance(this).getCurrentLanguage() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                exitButton.setContentDescription("Back Button");
            }
        }
        if (AppHelper.getInstance(this).getCurrentLanguage() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                exitButton.setContentDescription("返回按鈕");
            }
        }
        if (AppHelper.getInstance(this).getCurrentLanguage() == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                exitButton.setContentDescription("返回按鈕");
            }
        }
        // The zoom button container is made visible here, in the 3D builder.
        buttons_container.setVisibility(View.VISIBLE);
        // Uses the AppHelper theme background when the game has no background URL; the other
        // builders and result screens repeat this choice.
        if (exhibit_game_bg.isEmpty())
            Picasso.with(this).load(AppHelper.getInstance(this).getThemeBackgronud()).fit().centerCrop().into(iv_background);
        else
            Picasso.with(this).load(exhibit_game_bg).fit().centerCrop().into(iv_background);
        ViewFlipper q = main_game.findViewById(R.id.vf_question);
        View content = layoutInflater.inflate(R.layout.game_webview, null);
        WebView webView = (WebView) content;

        // JavaScript must be enabled because the zoom buttons apply CSS zoom through
        // evaluateJavascript.
        webView.getSettings().setSavePassword(false);
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setDomStorageEnabled(true);

        // Zoom is supported but the built-in controls and their on-screen buttons are off, so zoom
        // changes come from the plus/minus buttons below.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // Overview mode with a wide viewport makes the page load zoomed out to fit the screen
        // width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // exhibit_3d is indexed by the language index; it is filled only when the type is "3d".
        webView.loadUrl(this.exhibit_3d[getCurrentLanguage()]);
        q.addView(content);
        ImageButton increaseZoom = findViewById(R.id.btn_plus);
        ImageButton decreaseZoom = findViewById(R.id.btn_minus);


        // A one-element array so both anonymous listeners can read and change the same zoom value,
        // which a plain local variable cannot allow.
        final float[] zoom = {1.0f};
        increaseZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Increase the amount of zoom everytime the plus button is hit
                if (zoom[0] < 3.0f) {
                    // The bound is checked before the step, so the factor moves in 0.1 steps
                    // between about 0.5 and 3.0. Example: from 1.0 one press gives 1.1, an initial
                    // scale of 110 and body zoom 1.1.
                    zoom[0] += 0.1f;
                    int initialScalePercent = (int) (zoom[0] * 100);
                    webView.setInitialScale(initialScalePercent);


                    // Sets CSS zoom on the page body as well as the WebView's initial scale
                    // percentage.
                    String zoomJavaScript = "document.body.style.zoom = " + zoom[0] + ";";
                    webView.evaluateJavascript(zoomJavaScript, null);
                    // Announces the new zoom as a rounded percentage for screen-reader users.
                    increaseZoom.announceForAccessibility("放大至 " + Math.round(zoom[0] * 100) + "%");
                }
            }
        });

        decreaseZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decrease the amount of zoom every time the minus button is hit
                if (zoom[0] > 0.5f) {
                    // Mirrors the plus button: from 1.0 one press gives 0.9 and an initial scale
                    // of 90.
                    zoom[0] -= 0.1f;
                    int initialScalePercent = (int) (zoom[0] * 100);
                    webView.setInitialScale(initialScalePercent);


                    String zoomJavaScript = "document.body.style.zoom = " + zoom[0] + ";";
                    webView.evaluateJavascript(zoomJavaScript, null);
                    decreaseZoom.announceForAccessibility("缩小至 " + Math.round(zoom[0] * 100) + "%");
                }
            }
        });
        // Zoom button labels for accessibility: English for language 0, a shared Chinese label for
        // languages 1 and 2.
        if (AppHelper.getInstance(this).getCurrentLanguage() == 0) {
            increaseZoom.setContentDescription("Zoom In");
            decreaseZoom.setContentDescription("Zoom out");
        }
        if (AppHelper.getInstance(this).getCurrentLanguage() == 1 || AppHelper.getInstance(this).getCurrentLanguage() == 2) {
            increaseZoom.setContentDescription("放大");
            decreaseZoom.setContentDescription("缩小");
        }

    }

    /**
     * Builds the panorama page: a WebView with JavaScript enabled that loads the current
     * language's panorama URL into the inner flipper, with none of the 3D zoom handling.
     */
    public void setgamePanorama() {
        ImageView iv_background = main_game.findViewById(R.id.background);
        if (exhibit_game_bg.isEmpty())
            Picasso.with(this).load(AppHelper.getInstance(this).getThemeBackgronud()).fit().centerCrop().into(iv_background);
        else
            Picasso.with(this).load(exhibit_game_bg).fit().centerCrop().into(iv_background);
        ViewFlipper q = main_game.findViewById(R.id.vf_question);
        WebView content = (WebView) layoutInflater.inflate(R.layout.game_webview, null);
        WebViewClient c = new WebViewClient();
        content.setWebViewClient(c);
        content.getSettings().setJavaScriptEnabled(true);
        content.loadUrl(this.exhibit_panorama[getCurrentLanguage()]);
        q.addView(content);
    }

    /**
     * When the camera permission is already granted, goes straight to the AR activity; otherwise
     * only the permission request is made here.
     */
    private void checkArGamePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        } else {
            // "arphoto" starts the AR activity in with-photo mode, "ar" without it.
            this.gotoArGame(type.equalsIgnoreCase("arphoto"));
        }
    }


    /**
     * Starts SimpleArActivity with every AR setting parsed in loadJson, plus the English title
     * (exhibit_title[0]), the resolved theme color and the current language index.
     */
    public void gotoArGame(boolean isWithPhoto) {
        Intent intent = new Intent(this, SimpleArActivity.class);
        intent.putExtra("KeyWithPhoto", isWithPhoto);
        intent.putExtra("exhibit_ar_wtc", arMarkerUrl);
        intent.putExtra("exhibit_ar_mp4", arVideoUrl);
        intent.putExtra("exhibit_ar_fallback_mp4", arFallbackVideoUrl);
        intent.putExtra("exhibit_ar_transparent", arVideoIsTransparent);
        intent.putExtra("exhibit_ar_x", arVideoXOffset);
        intent.putExtra("exhibit_ar_y", arVideoYOffset);
        intent.putExtra("exhibit_ar_scale", arVideoScale);
        intent.putExtra("name", exhibit_title[0]);
        intent.putExtra("color", this.getResources().getColor(getThemeColor()));
        intent.putExtra("lang", AppHelper.getInstance(this).getCurrentLanguage());
        startActivity(intent);
    }

    /**
     * Fills the instruction page (type name, title, description, Play button) and wires Play to
     * start the timer, send a tracking hit and launch the builder for the game type.
     */
    public void setInstruction() {
        ImageView iv_background = instruction.findViewById(R.id.background);
        // Stamp games always use the theme background, even when a game background URL is present.
        if (TextUtils.isEmpty(exhibit_game_bg) || type.equalsIgnoreCase("stamp"))
            Picasso.with(this).load(getThemeBackground()).fit().centerCrop().into(iv_background);
        else
            Picasso.with(this).load(exhibit_game_bg).fit().centerCrop().into(iv_background);
        myTextView tv_type = instruction.findViewById(R.id.type);
        tv_type.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        tv_type.setLanguageText(this.getTypeName());
        myTextView title = instruction.findViewById(R.id.title);
        title.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        title.fixSize = true;
        title.setLanguageText(exhibit_title);
        myTextView content = instruction.findViewById(R.id.content);
        content.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        content.setLanguageText(exhibit_desc);

        myButton playButton = instruction.findViewById(R.id.btn_start);
        setButtonTint(playButton, ContextCompat.getColorStateList(getApplicationContext(), getThemeColor()));
        playButton.setLanguageText(new String[]{"Play", "開始", "开始"});
        // A stamp game opened with stampExhibitId goes straight to the Stamp activity.
        // setgameStamp also finishes this activity, so Play is never reached.
        if (type.equalsIgnoreCase("stamp") && stampExhibitId != null) {
            exhibit_game_bg = "";
            Point size = new Point();
            this.getWindowManager().getDefaultDisplay().getRealSize(size);

            setgameStamp(size, getUUID(), getMuseum());
        }
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer's first tick runs one second after Play, and its first counted second
                // shows at once as 00:00:01.
                mHandlerTime.postDelayed(timerRun, 1000);

                // Tracking URL shape: domain + "track/<uuid>/game/play/0/0/<game_id>".
                AppHelper.getInstance(Game.this).sendTrack(
                        getDomain()
                                + "track/"
                                + getUUID()
                                + "/game/play/0/0/"
                                + game_id);
                // AR games leave this activity on the instruction page and only start the
                // permission check or the AR activity; the outer flipper is not advanced.
                if (type.equalsIgnoreCase("ar") || type.equalsIgnoreCase("arphoto")) {
                    checkArGamePermission();
                } else {
                    // Builders are chosen by case-insensitive type. An unmatched type builds
                    // nothing and still flips to the empty game page.
                    if (type.equalsIgnoreCase("3d"))
                        setgame3D();
                    else if (type.equalsIgnoreCase("panorama"))
                        setgamePanorama();
                    else if (type.equalsIgnoreCase("qa"))
                        setgameQA();
                    else if (type.equalsIgnoreCase("diff"))
                        setGameDiff();
                    else if (type.equalsIgnoreCase("stamp")) {
                        exhibit_game_bg = "";
                        Point size = new Point();
                        getWindowManager().getDefaultDisplay().getRealSize(size);

                        setgameStamp(size, getUUID(), getMuseum());
                    } else if (type.equalsIgnoreCase("line_match"))
                        setgameLM();
                    else if (type.equalsIgnoreCase("treasure"))
                        setgameTH();
                    // Animations must be set before showNext to take effect on this transition.
                    game.setInAnimation(UsefulScript.inFromRightAnimation());
                    game.setOutAnimation(UsefulScript.outToLeftAnimation());
                    game.showNext();
                }
            }
        });

    }

    /**
     * Builds one multiple-choice page per question. Radio ids equal answer positions, so grading
     * compares the checked id with the solution index. Next grades the current page and opens the
     * answer-note dialog, whose confirm button moves on or shows results.
     */
    public void setgameQA() {
        ImageView iv_background = main_game.findViewById(R.id.background);
        if (exhibit_game_bg.isEmpty())
            Picasso.with(this).load(AppHelper.getInstance(this).getThemeBackgronud()).fit().centerCrop().into(iv_background);
        else
            Picasso.with(this).load(exhibit_game_bg).fit().centerCrop().into(iv_background);
        vf_question = main_game.findViewById(R.id.vf_question);

        int imgs_idx = 0;

        for (int i = 0; i < questions.length(); i++) {
            try {
                // Each question object holds one sub-object per language, keyed by the current
                // language name ("eng", "cht" or "chn" in the switches in this class).
                JSONObject q = questions.getJSONObject(i).getJSONObject(getCurrentLanguageName());
                int solution;
                String answer_note_img;
                int currentLanguage = getCurrentLanguage();
                // Prefix put in front of the answer note; languages 1 and 2 share the Chinese
                // label.
                String answerSolution = (currentLanguage == 1 || currentLanguage == 2) ? "答案:<br>" : "Answer:<br>";

                View content = layoutInflater.inflate(R.layout.game_qa_page, null);
                myTextView type = content.findViewById(R.id.type);
                type.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
                type.setLanguageText(this.getTypeName());
                myTextView title = content.findViewById(R.id.title);
                title.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
                title.fixSize = true;
                title.setLanguageText(exhibit_title);
                myTextView tv_choose_ans = content.findViewById(R.id.tv_choose_ans);
                tv_choose_ans.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
                tv_choose_ans.setLanguageText(new String[]{"Please choose an answer:", "請選擇答案：", "请选择答案："});
                myTextView questionno = content.findViewById(R.id.questionno);
                questionno.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
                // Example: the second of five questions shows "Question:2/5".
                questionno.setLanguageText(new String[]{"Question:" + (i + 1) + "/" + questions.length(),
                        "題目:" + (i + 1) + "/" + questions.length(),
                        "题目:" + (i + 1) + "/" + questions.length()});
                myTextView question = content.findViewById(R.id.question);
                question.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
                question.setLanguageText(q.getString("question"));

                // When alt text is present, the four-argument LoadImage also sets it as the
                // image's content description. imgs_idx advances only when an image is requested,
                // so it keeps matching ImageList positions.
                String question_img = q.getString("question_img");
                String question_img_alt = q.getString("question_img_alt");
                if (!TextUtils.isEmpty(question_img)) {
                    if (!TextUtils.isEmpty(question_img_alt)) {
                        LoadImage(content, question_img, imgs_idx, question_img_alt);
                    } else
                        LoadImage(content, question_img, imgs_idx);
                    imgs_idx++;
                }
                // A 0-based answer position, matching the radio ids set with setId(n) below.
                solution = Integer.parseInt(q.getString("solution"));
                answer_note_img = q.getString("answer_note");
                TableRadioGroup answer_group = content.findViewById(R.id.answer_group);
                JSONArray answer = q.getJSONArray("answer");
                for (int n = 0; n < answer.length(); n++) {
                    View answerofQ = layoutInflater.inflate(R.layout.game_qa_answer, null);
                    myRadioButton rb = answerofQ.findViewById(R.id.radio_button);
                    rb.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
                    // The same text goes into all three language slots, because q is already
                    // language-specific; paragraph tags are stripped first.
                    rb.eng = answer.getString(n).replace("<p>", "").replace("</p>", "");
                    rb.cht = answer.getString(n).replace("<p>", "").replace("</p>", "");
                    rb.chn = answer.getString(n).replace("<p>", "").replace("</p>", "");
                    rb.setDefault(this);
                    // Makes the checked radio id equal the answer's position, which the Next
                    // handler compares with finalSolution.
                    rb.setId(n);
                    answer_group.addView(answerofQ);
                }

                final myTextView previous = (myTextView) content.findViewById(R.id.previous);
                previous.setLanguageText(new String[]{"Back", "返回", "返回"});
                // Back only works when the page is not the first one and allowBack is set, that
                // is, once after each Next.
                previous.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (vf_question.getDisplayedChild() > 0 && allowBack == true) {
                            vf_question.showPrevious();
                            allowBack = false;
                        }
                    }
                });
                // On the first page Back is tinted as disabled and made unclickable, since there
                // is nothing before it.
                if (i == 0) {
                    setButtonTint(previous, ContextCompat.getColorStateList(getApplicationContext(), R.color.disable));
                    previous.setClickable(false);

                } else {

                    setButtonTint(previous, ContextCompat.getColorStateList(getApplicationContext(), getThemeColor()));
                    previous.setClickable(true);

                }
                final myTextView next = (myTextView) content.findViewById(R.id.next);
                next.setLanguageText(new String[]{"Next", "繼續", "继续"});
                // The field initializer copies this question's solution into the listener, so each
                // page's Next grades against its own answer.
                next.setOnClickListener(new View.OnClickListener() {
                    int finalSolution = solution;

                    @Override
                    public void onClick(View v) {
                        // On the first ungraded page, Next grades; on a page reached by Back, it
                        // only moves forward.
                        if (vf_question.getDisplayedChild() == questionID) {

                            // Example: solution 2 and the third radio (id 2) checked gives score +
                            // 1; any other choice leaves score unchanged.
                            if (answer_group.getCheckedRadioButtonId() == finalSolution)
                                score++;
                            Log.d("mmgs_game", "score: " + score);

                            // Shows the check mark on the correct row and makes every radio
                            // unclickable, so the answer cannot be changed after grading. The
                            // radio is taken as each row's child at index 1.
                            for (int i = 0; i < answer_group.getChildCount(); i++) {
                                TableRow row = (TableRow) answer_group.getChildAt(i);
                                ImageView check = (ImageView) row.findViewById(R.id.check);
                                myRadioButton radiobutton = (myRadioButton) row.getChildAt(1);
                                if (finalSolution == i) {
                                    check.setVisibility(View.VISIBLE);
                                }
                                radiobutton.setClickable(false);
                            }
                            // Moving on happens in the dialog's confirm handler, not here.
                            showAnswerNote(answerSolution + answer_note_img);
                            // Advancing questionID marks this page as graded, so visiting it again
                            // does not score it twice.
                            questionID++;
                        } else
                            vf_question.showNext();
                        allowBack = true;
                        if (allowBack == false) {
                            setButtonTint(previous, ContextCompat.getColorStateList(getApplicationContext(), R.color.disable));
                            previous.setClickable(false);
                        } else {
                            setButtonTint(previous, ContextCompat.getColorStateList(getApplicationContext(), getThemeColor()));
                            previous.setClickable(true);
                        }
                    }
                });
                // Runs before every draw of this page, so button states follow the radio selection
                // without separate change listeners. It acts only while this page is the current
                // ungraded one.
                content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (vf_question.getDisplayedChild() == questionID) {

                            // The listener treats -1 as "no answer chosen" and keeps Next disabled
                            // until a radio is checked.
                            if (answer_group.getCheckedRadioButtonId() == -1) {
                                setButtonTint(next, ContextCompat.getColorStateList(getApplicationContext(), R.color.disable));
                                next.setClickable(false);
                            } else {
                                setButtonTint(next, ContextCompat.getColorStateList(getApplicationContext(), getThemeColor()));
                                next.setClickable(true);
                            }

                            if (allowBack == false) {
                                setButtonTint(previous, ContextCompat.getColorStateList(getApplicationContext(), R.color.disable));
                                previous.setClickable(false);
                            } else {
                                setButtonTint(previous, ContextCompat.getColorStateList(getApplicationContext(), getThemeColor()));
                                previous.setClickable(true);
                            }

                        }

                        return true;
                    }
                });
                // Pages are added in question order. A question whose JSON throws is logged and
                // gets no page.
                vf_question.addView(content);

            } catch (JSONException e) {
                Log.d("mmgs_game", game_id + ": " + e);
            }
        }
        // This builder never shows mDialog; when no image was requested, it dismisses it in case
        // it is showing.
        if (ImageList.size() == 0) mDialog.dismiss();
    }

    /**
     * Fills the result page for QA: the score over solution_count and a rank letter from the
     * thresholds, then sends a tracking hit of the form domain +
     * "track/<uuid>/game/finish/<score>/<solution_count>/<game_id>".
     */
    public void setresultQA() {
        ImageView iv_background = result.findViewById(R.id.background);
        if (exhibit_game_bg.isEmpty())
            Picasso.with(this).load(AppHelper.getInstance(this).getThemeBackgronud()).fit().centerCrop().into(iv_background);
        else
            Picasso.with(this).load(exhibit_game_bg).fit().centerCrop().into(iv_background);

        myTextView type = result.findViewById(R.id.type);
        type.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        type.setLanguageText(this.getTypeName());
        myTextView title = result.findViewById(R.id.title);
        title.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        title.fixSize = true;
        title.setLanguageText(exhibit_title);
        myTextView content = result.findViewById(R.id.content);
        content.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        content.setLanguageText(exhibit_note);

        // Counts the non -1 thresholds up to and including the first one the score reaches.
        // Example: rank [5, 3, -1, 0] with score 4 gives index 2, shown as rank "B". If no
        // threshold is met, index equals the number of non -1 entries.
        int index = 0;
        for (int i = 0; i < int_rank.size(); i++) {
            if (int_rank.get(i) != -1) {
                index++;
                if (score >= int_rank.get(i))
                    break;
            }
        }

        LinearLayout ll_result = (LinearLayout) result.findViewById(R.id.ll_result);
        // The theme color at alpha 150 of 255, so the background shows through the result box.
        ll_result.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(getThemeColor()), 150));

        myTextView result_congrats = result.findViewById(R.id.result_congrats);
        result_congrats.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        result_congrats.fixSize = true;
        result_congrats.setLanguageText(new String[]{"Congratulations!", "恭喜！", "恭喜！"});
        myTextView result_myf = result.findViewById(R.id.your_result);
        result_myf.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        result_myf.setLanguageText(new String[]{"Your result is:<br>", "你的成績是：<br>", "你的成绩是：<br>"});
        myTextView result_result = result.findViewById(R.id.result);
        result_result.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        result_result.fixSize = true;
        // Example: score 4, solution_count 5 and index 2 show "4/5 (Rank B)".
        result_result.eng = score + "/" + solution_count + " (Rank " + IntToLetters(index) + ")";
        result_result.cht = score + "/" + solution_count + " (等級 " + IntToLetters(index) + ")";
        result_result.chn = score + "/" + solution_count + " (等级 " + IntToLetters(index) + ")";
        result_result.setDefault(this);

        // sendTrack
        AppHelper.getInstance(this).sendTrack(
                getDomain()
                        + "track/"
                        + getUUID()
                        + "/game/finish/"
                        + score
                        + "/"
                        + solution_count
                        + "/"
                        + game_id);

        myButton btn_finish = result.findViewById(R.id.btn_finish);
        setButtonTint(btn_finish, ContextCompat.getColorStateList(getApplicationContext(), getThemeColor()));
        btn_finish.setLanguageText(new String[]{"Quit", "退出", "退出"});
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() runs on a new thread; any exception it throws is only logged.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            finish();
                        } catch (Exception e) {
                            Log.d("mmgs_game", e.toString());
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Builds spot-the-difference pages: each question shows a question image and an answer image
     * with twin tappable circles over every solution point. Finding all circles opens a note
     * dialog that moves on, while a tap on the image itself vibrates and shows a try-again dialog.
     */
    public void setGameDiff() {
        // Shown until every image requested below has loaded or failed.
        mDialog.show();
        ImageView iv_background = main_game.findViewById(R.id.background);
        if (exhibit_game_bg.isEmpty())
            Picasso.with(this).load(AppHelper.getInstance(this).getThemeBackgronud()).fit().centerCrop().into(iv_background);
        else
            Picasso.with(this).load(exhibit_game_bg).fit().centerCrop().into(iv_background);
        vf_question = main_game.findViewById(R.id.vf_question);


        int imgs_idx = 0;

        for (int i = 0; i < questions.length(); i++) {
            try {
                JSONObject q = questions.getJSONObject(i).getJSONObject(getCurrentLanguageName());

                View content = layoutInflater.inflate(R.layout.game_diff_page, null);


                myTextView type = (myTextView) content.findViewById(R.id.type);
                type.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
                type.setLanguageText(this.getTypeName());
                myTextView title = (myTextView) content.findViewById(R.id.title);
                title.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
                title.fixSize = true;
                title.setLanguageText(exhibit_title);
                //question
                myTextView question = (myTextView) content.findViewById(R.id.question);
                question.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
                question.setTypeface(question.getTypeface(), Typeface.BOLD);
                // Paragraph tags are stripped and the same text fills all three language slots, as
                // q is already language-specific.
                question.eng = q.getString("question").replace("<p>", "").replace("</p>", "");
                question.cht = q.getString("question").replace("<p>", "").replace("</p>", "");
                question.chn = q.getString("question").replace("<p>", "").replace("</p>", "");
                question.setDefault(this);

                TextView text_search = (TextView) content.findViewById(R.id.text_search);
                TextView text_time = content.findViewById(R.id.text_time);

                // Each page's timer label is registered so timerRun updates it along with the
                // others.
                L_text_time.add(text_time);

                String question_img = q.getString("question_img"),
                        answer_img = q.getString("answer_img");

                LinearLayout ll_content = (LinearLayout) content.findViewById(R.id.content);

                View n_q_image_view = getLayoutInflater().inflate(R.layout.game_diff_image, ll_content, false);
                View n_a_image_view = getLayoutInflater().inflate(R.layout.game_diff_image, ll_content, false);
                ll_content.addView(n_q_image_view);
                ll_content.addView(n_a_image_view);

                ImageView q_image = (ImageView) n_q_image_view.findViewById(R.id.image);
                ImageView a_image = (ImageView) n_a_image_view.findViewById(R.id.image);

                FrameLayout q_all_solution = (FrameLayout) n_q_image_view.findViewById(R.id.all_solution);
                FrameLayout a_all_solution = (FrameLayout) n_a_image_view.findViewById(R.id.all_solution);

                // The question and answer images take consecutive ImageList positions, two per
                // page.
                LoadDiffImage(n_q_image_view, question_img, imgs_idx);
                imgs_idx++;
                LoadDiffImage(n_a_image_view, answer_img, imgs_idx);
                imgs_idx++;

                // answer_note[n] is the note shown when circle n is found, so both arrays are read
                // in parallel.
                JSONArray answer_note = q.getJSONArray("answer_note");
                JSONArray solution = q.getJSONArray("solution");
                int solution_length = solution.length();

                List<Point> L_solution_points = new ArrayList<>();
                List<Circle> L_q_solutions = new ArrayList<Circle>();
                List<Circle> L_a_solutions = new ArrayList<Circle>();
                for (int n = 0; n < solution_length; n++) {
                    // Coordinates are parsed as floats and truncated, so "312.7" gives 312. They
                    // are in the bitmap's own pixels and are scaled in the pre-draw listener.
                    final Point temp = new Point((int) Float.parseFloat(solution.getJSONObject(n).getString("x")),
                            (int) Float.parseFloat(solution.getJSONObject(n).getString("y")));

                    L_solution_points.add(temp);

                    // Each solution point gets a circle on both images, so a difference can be
                    // found on either.
                    final Circle c_q_solution = new Circle(this, null);
                    final Circle c_a_solution = new Circle(this, null);

                    final String ans_note = answer_note.getString(n).replace("<p>", "").replace("</p>", "");
                    // CircleAnimation makes both twins unclickable before the scan, so the tapped
                    // circle already counts as found. finish is true only when no question-side
                    // circle is still clickable.
                    c_q_solution.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CircleAnimation(c_q_solution);
                            CircleAnimation(c_a_solution);

                            boolean finish = true;
                            for (int i = 0; i < L_q_solutions.size(); i++)
                                if (L_q_solutions.get(i).isClickable())
                                    finish = false;

                            diff_answer_note_dialog(ans_note, finish);
                        }
                    });
                    L_q_solutions.add(c_q_solution);
                    q_all_solution.addView(c_q_solution);

                    // The answer-side circle runs the same logic, so tapping either twin reveals
                    // the pair and shows the same note.
                    View.OnClickListener o = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CircleAnimation(c_q_solution);
                            CircleAnimation(c_a_solution);

                            boolean finish = true;
                            for (int i = 0; i < L_q_solutions.size(); i++)
                                if (L_q_solutions.get(i).isClickable())
                                    finish = false;

                            diff_answer_note_dialog(ans_note, finish);
                        }
                    };
                    c_a_solution.setOnClickListener(o);
                    L_a_solutions.add(c_a_solution);
                    a_all_solution.addView(c_a_solution);
                }
                q_all_solution.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Places the circles once, after the images are measured and a bitmap has loaded,
                // and refreshes the found counter on every draw.
                content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    boolean firstload = true;
                    boolean a_firstload = true;

                    @Override
                    public boolean onPreDraw() {
                        // firstload makes placement run once; the size and diffImageOrigXY checks
                        // hold it back until layout has happened and some diff bitmap has arrived.
                        if (firstload && q_image.getHeight() > 0 && q_image.getWidth() > 0 && diffImageOrigXY[0] != null) {
                            firstload = false;
                            try {
                                for (int i = 0; i < L_solution_points.size(); i++) {
                                    // Scales from bitmap pixels to view pixels, then subtracts
                                    // UsefulScript.dpToPx(25f). Example: view width 540 and
                                    // intrinsic width 1024 put x = 512 at 270 before the offset.
                                    // The answer circles reuse the question image's scale.
                                    int q_new_x = (int) ((float) q_image.getWidth() / q_image.getDrawable().getIntrinsicWidth() * L_solution_points.get(i).x) - UsefulScript.dpToPx(25f);
                                    int q_new_y = (int) ((float) q_image.getHeight() / q_image.getDrawable().getIntrinsicHeight() * L_solution_points.get(i).y) - UsefulScript.dpToPx(25f);
                                    ((Circle) q_all_solution.getChildAt(i)).setPos(q_new_x, q_new_y);
                                    ((Circle) a_all_solution.getChildAt(i)).setPos(q_new_x, q_new_y);
                                }
                            } catch (Exception e) {
                                // On any failure, such as the drawable not yet being set,
                                // firstload is restored so the next draw tries again.
                                firstload = true;
                            }
                        }
                        // Found circles are the ones no longer clickable. Example: two of five
                        // found shows "  2 / 5".
                        int progress = 0;


                        for (int i = 0; i < L_q_solutions.size(); i++)
                            if (!L_q_solutions.get(i).isClickable())
                                progress++;
                        text_search.setText("  " + progress + " / " + L_q_solutions.size());
                        return true;
                    }
                });
                // This catch takes any Exception, so a bad coordinate string also skips the page
                // and is logged.
                vf_question.addView(content);

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("mmgs_game", game_id + ": " + e.toString());
            }
        }
        if (ImageList.size() == 0) mDialog.dismiss();
    }

    /**
     * Builds line-match pages: a top pager of question images lettered A, B, ... and a bottom
     * pager of answer images numbered 1, 2, .... Match records the current pair in a row of match
     * boxes, and Finish grades every box and adds correct pairs to score.
     */
    public void setgameLM() {
        mDialog.show();
        ImageView iv_background = main_game.findViewById(R.id.background);
        if (exhibit_game_bg.isEmpty())
            Picasso.with(this).load(AppHelper.getInstance(this).getThemeBackgronud()).fit().centerCrop().into(iv_background);
        else
            Picasso.with(this).load(exhibit_game_bg).fit().centerCrop().into(iv_background);
        vf_question = main_game.findViewById(R.id.vf_question);


        int imgs_idx = 0;
        // Width 0 with weight 1, against a weight sum equal to the image count, gives every match
        // box an equal share of the row.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

        for (int i = 0; i < questions.length(); i++) {
            try {
                JSONObject q = questions.getJSONObject(i).getJSONObject(getCurrentLanguageName());

                View content = layoutInflater.inflate(R.layout.game_lm_page, null);
                myTextView type = content.findViewById(R.id.type);
                type.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
                type.setLanguageText(this.getTypeName());
                myTextView title = (myTextView) content.findViewById(R.id.title);
                title.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
                title.fixSize = true;
                title.setLanguageText(exhibit_title);
                myTextView question = (myTextView) content.findViewById(R.id.question);
                question.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
                question.eng = q.getString("question");
                question.cht = q.getString("question");
                question.chn = q.getString("question");
                question.setDefault(this);

                String answer_note = q.getString("answer_note");
                JSONArray question_img = q.getJSONArray("question_img");
                JSONArray answer_img = q.getJSONArray("answer_img");
                JSONArray solution = q.getJSONArray("solution");

                TextView top_text = (TextView) content.findViewById(R.id.top_text);
                top_text.setTypeface(top_text.getTypeface(), Typeface.BOLD);
                TextView bottom_text = (TextView) content.findViewById(R.id.bottom_text);
                bottom_text.setTypeface(bottom_text.getTypeface(), Typeface.BOLD);

                final ViewPager vp_top = content.findViewById(R.id.vp_top),
                        vp_bottom = content.findViewById(R.id.vp_bottom);

                LinearLayout match_box_group = content.findViewById(R.id.match_box_group);
                // One weight unit per question image, pairing with the weight of 1 on each match
                // box.
                match_box_group.setWeightSum(question_img.length());

                final ImageView top_left = content.findViewById(R.id.top_left);
                top_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vp_top.setCurrentItem(vp_top.getCurrentItem() - 1);
                    }
                });

                // The top arrows are hidden here; the top pager moves forward through the Match
                // button instead.
                top_left.setVisibility(View.GONE);
                final ImageView top_right = content.findViewById(R.id.top_right);
                top_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vp_top.setCurrentItem(vp_top.getCurrentItem() + 1);
                    }
                });

                vp_top.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // disable scrolling in ViewPager for ScrollView.
                        vp_top.requestDisallowInterceptTouchEvent(true);
                        // Returning true consumes every touch on the top pager, so it cannot be
                        // swiped; only code calls change its page.
                        return true;
                    }
                });

                top_right.setVisibility(View.GONE);
                final ImageView bottom_left = content.findViewById(R.id.bottom_left);
                bottom_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vp_bottom.setCurrentItem(vp_bottom.getCurrentItem() - 1);
                    }
                });
                final ImageView bottom_right = content.findViewById(R.id.bottom_right);
                bottom_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vp_bottom.setCurrentItem(vp_bottom.getCurrentItem() + 1);
                    }
                });

                List<View> L_question_image = new ArrayList<>();
                List<View> L_answer_image = new ArrayList<>();
                List<FrameLayout> L_matchbox = new ArrayList<>();


                // question_img and answer_img are read at the same index j, so answer_img needs at
                // least as many entries as question_img.
                for (int j = 0; j < question_img.length(); j++) {
                    final View n_q_image_view = layoutInflater.inflate(R.layout.game_lm_image, null),
                            n_a_image_view = layoutInflater.inflate(R.layout.game_lm_image, null);
                    // The "Paired" label on each image stays hidden until set_lm_image shows it;
                    // its visibility is the matched state read by is_lm_image_matched.
                    myTextView text_matched = (myTextView) n_q_image_view.findViewById(R.id.text_matched);
                    text_matched.eng = "Paired";
                    text_matched.cht = "已配對";
                    text_matched.chn = "已配对";
                    text_matched.setDefault(this);

                    myTextView text_matched1 = (myTextView) n_a_image_view.findViewById(R.id.text_matched);
                    text_matched1.eng = "Paired";
                    text_matched1.cht = "已配對";
                    text_matched1.chn = "已配对";
                    text_matched1.setDefault(this);

                    //inflate a match box
                    final FrameLayout n_match_box = (FrameLayout) layoutInflater.inflate(R.layout.game_lm_matchbox, null);
                    // Reuses the single weighted LayoutParams for every box.
                    n_match_box.setLayoutParams(buttonLayoutParams);

                    //load images
                    LoadImage(n_q_image_view, question_img.getString(j), imgs_idx);
                    // Each pair takes two consecutive ImageList positions, question first.
                    imgs_idx++;
                    LoadImage(n_a_image_view, answer_img.getString(j), imgs_idx);
                    imgs_idx++;

                    TextView text_q = (TextView) n_match_box.findViewById(R.id.text_q);
                    text_q.setTypeface(text_q.getTypeface(), Typeface.BOLD);
                    // j is 0-based, so the first box is labelled "A".
                    text_q.setText(IntToLetters(j + 1));
                    TextView text_a = (TextView) n_match_box.findViewById(R.id.text_a);
                    text_a.setTypeface(text_a.getTypeface(), Typeface.BOLD);

                    match_box_group.addView(n_match_box);
                    L_question_image.add(n_q_image_view);
                    L_answer_image.add(n_a_image_view);
                    L_matchbox.add(n_match_box);
                } // end for loop j

                // The pagers show the image views in list order, so pager position j is question
                // or answer j.
                MyViewPagerAdapter top_adapter = new MyViewPagerAdapter(L_question_image);
                vp_top.setAdapter(top_adapter);
                MyViewPagerAdapter bottom_adapter = new MyViewPagerAdapter(L_answer_image);
                vp_bottom.setAdapter(bottom_adapter);
                final myButton btn_pair = content.findViewById(R.id.btn_pair);
                setButtonTint(btn_pair, ContextCompat.getColorStateList(getApplicationContext(), getThemeColor()));
                btn_pair.eng = "Match!";
                btn_pair.cht = "配對!";
                btn_pair.chn = "配对!";
                btn_pair.setDefault(this);
                // Marks both current images as paired, writes the bottom position + 1 into the
                // match box at the top position, and moves the top pager on. Example: top on B (1)
                // and bottom on 3 (2) write "3" into box 1, and top moves to C.
                btn_pair.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        set_lm_image(vp_top, vp_top.getCurrentItem(), true);
                        set_lm_image(vp_bottom, vp_bottom.getCurrentItem(), true);


                        Log.d("mmgs.mmgs", "getCurrentItem(top): " + vp_top.getCurrentItem());
                        Log.d("mmgs.mmgs", "getCurrentItem(bottem): " + vp_bottom.getCurrentItem());
                        TextView text_a = (TextView) L_matchbox.get(vp_top.getCurrentItem()).findViewById(R.id.text_a);
                        text_a.setText(String.valueOf(vp_bottom.getCurrentItem() + 1));
                        // ViewPager clamps the index to its page range, so on the last top image
                        // the pager stays put.
                        vp_top.setCurrentItem(vp_top.getCurrentItem() + 1);
                    }
                });

                final myButton btn_reset = content.findViewById(R.id.btn_reset);
                setButtonTint(btn_reset, ContextCompat.getColorStateList(getApplicationContext(), R.color.disable));
                btn_reset.eng = "Finish";
                btn_reset.cht = "完成";
                btn_reset.chn = "完成";
                btn_reset.setDefault(this);
                // Button labelled Finish; the pre-draw listener makes it clickable only once every
                // top image is paired.
                btn_reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On the current ungraded page this grades every box, locks both buttons
                        // and shows the answer note; the note's confirm handler moves on.
                        if (vf_question.getDisplayedChild() == questionID) {
                            for (int i = 0; i < L_question_image.size(); i++) {
                                Log.d("matchbox", "For Loop count:" + i);
                                // Each box i is graded by comparing the answer image its number
                                // points to with solution[i].
                                matchbox_correct(L_matchbox.get(i), i, answer_img, solution);
                            }
                            btn_pair.setEnabled(false);
                            btn_reset.setEnabled(false);
                            showAnswerNote(answer_note);
                            questionID++;
                        } else {
                            // On a page already graded, the button just moves forward.
                            vf_question.showNext();
                        }
                    }
                }); // end btn reset

                // Runs before every draw to refresh the position labels, arrow states, Match
                // enabling and Finish enabling from the pagers' current positions.
                content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (vf_question.getDisplayedChild() == questionID) {

                            // The top label uses letters and the bottom label 1-based numbers,
                            // matching the box labels and the numbers written by Match.
                            top_text.setText(IntToLetters(vp_top.getCurrentItem() + 1));
                            bottom_text.setText(String.valueOf(vp_bottom.getCurrentItem() + 1));

                            if (vp_top.getCurrentItem() == 0) {
                                top_left.setAlpha(0.5f);
                                top_left.setClickable(false);
                            } else {
                                top_left.setAlpha(1f);
                                top_left.setClickable(true);
                            }
                            // Reads the adapter's current page tag as an integer position and
                            // enables the right arrow while it is before the last page.
                            if (Integer.parseInt(
                                    ((MyViewPagerAdapter) vp_top.getAdapter()).currentViewPage.getTag().toString()) < vp_top.getAdapter().getCount() - 1) {
                                top_right.setAlpha(1f);
                                top_right.setClickable(true);
                            } else {
                                top_right.setAlpha(0.5f);
                                top_right.setClickable(false);
                            }

                            if (vp_bottom.getCurrentItem() == 0) {
                                bottom_left.setAlpha(0.5f);
                                bottom_left.setClickable(false);
                            } else {
                                bottom_left.setAlpha(1f);
                                bottom_left.setClickable(true);
                            }

                            if (Integer.parseInt(((MyViewPagerAdapter) vp_bottom.getAdapter()).currentViewPage.getTag().toString()) < vp_bottom.getAdapter().getCount() - 1) {
                                bottom_right.setAlpha(1f);
                                bottom_right.setClickable(true);
                            } else {
                                bottom_right.setAlpha(0.5f);
                                bottom_right.setClickable(false);
                            }

                            // Match is disabled when either current image is already paired, so
                            // each image can be used in at most one pair.
                            if (is_lm_image_matched(vp_top, vp_top.getCurrentItem()) || is_lm_image_matched(vp_bottom, vp_bottom.getCurrentItem()))
                                btn_pair.setEnabled(false);
                            else
                                btn_pair.setEnabled(true);

                            // The page is done when every top image shows "Paired"; only the top
                            // side is checked.
                            Boolean answer_done = true;
                            for (int i = 0; i < L_question_image.size(); i++) {
                                if (!is_lm_image_matched(vp_top, i)) {
                                    answer_done = false;
                                    break;
                                }
                            }
                            // Finish stays disabled until all are paired on the ungraded page; on
                            // a graded page it is always enabled so it can move forward.
                            if (vf_question.getDisplayedChild() == questionID) {
                                if (answer_done) {
                                    setButtonTint(btn_reset, ContextCompat.getColorStateList(getApplicationContext(), getThemeColor()));
                                    btn_reset.setClickable(true);
                                } else {
                                    setButtonTint(btn_reset, ContextCompat.getColorStateList(getApplicationContext(), R.color.disable));
                                    btn_reset.setClickable(false);
                                }
                            } else {
                                setButtonTint(btn_reset, ContextCompat.getColorStateList(getApplicationContext(), getThemeColor()));
                                btn_reset.setClickable(true);
                            }
                        }
                        return true;
                    }
                });
                vf_question.addView(content);

            } catch (JSONException e) {
                Log.d("mmgs_game", game_id + ": " + e);
            }
        }
        if (ImageList.size() == 0) mDialog.dismiss();
    }

    /**
     * Hands a stamp game to the Stamp activity with screen size p, museum id, stamp counts,
     * messages and prize flag, then finishes this activity.
     */
    public void setgameStamp(Point p, String uuid, int museumID) {
        int totalnum = stamps.size();
        // for museum 12, sub-checkpoints are not counted as stamps
        if (museumID == 12)
            totalnum = (int) stamps.stream().filter(s -> s.getSubcheckpoint().equals("false")).count();
        // Example: eight stamps with three marked subset give numofsp 3 and, outside museum 12,
        // totalnum 8.
        Log.d("numofstamp", "" + stamps.size());
        int numofsp = 0;
        for (com.briravio.mmgs.outdoor.Stamp stamp : stamps)
            if (stamp.subset)
                numofsp++;

        Intent intent = new Intent(this, Stamp.class);
        // The whole list goes across, subset stamps included, as parcelables.
        intent.putParcelableArrayListExtra("stamps", stamps); //total stamp (include subset)
        intent.putExtra("width", p.x);
        intent.putExtra("height", p.y);
        intent.putExtra("museum_id", museumID); // museum id
        intent.putExtra("numofsp", numofsp);
        intent.putExtra("totalnum", totalnum);
        intent.putExtra("havePrize", havePrize);
        intent.putExtra("subset_complete_msg", subset_complete_msg);
        intent.putExtra("fullset_complete_msg", fullset_complete_msg);
        intent.putExtra("complete_img", stamp_complete_img);
        // Forwarded only when present, so the Stamp activity can tell whether it was opened for
        // one exhibit.
        if (stampExhibitId != null) {
            intent.putExtra("stampExhibitId", stampExhibitId);
        }

        // No transition animation, so the hand-off looks like part of the same screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // Finishing means returning from the Stamp activity skips this game.
        finish();
    }

    /**
     * Fills the spot-the-difference result with the elapsed time, then sends a tracking hit that
     * puts the time string where QA puts the score.
     */
    public void setresultDiff() {
        ImageView iv_background = result.findViewById(R.id.background);
        if (exhibit_game_bg.isEmpty())
            Picasso.with(this).load(AppHelper.getInstance(this).getThemeBackgronud()).fit().centerCrop().into(iv_background);
        else
            Picasso.with(this).load(exhibit_game_bg).fit().centerCrop().into(iv_background);

        myTextView type = result.findViewById(R.id.type);
        type.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        type.setLanguageText(this.getTypeName());
        myTextView title = result.findViewById(R.id.title);
        title.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        title.fixSize = true;
        title.setLanguageText(exhibit_title);
        myTextView content = result.findViewById(R.id.content);
        content.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        content.setLanguageText(exhibit_note);

        // Only minutes and seconds of the remainder after whole hours are shown. Example: m_nTime
        // 3725 leaves 125, shown as "02:05".
        int s = m_nTime;
        int h = s / 3600;
        s %= 3600;
        String time_string = String.format("%02d:%02d", s / 60, s % 60);
        // Same translucent theme background as the other result pages.
        LinearLayout ll_result = (LinearLayout) result.findViewById(R.id.ll_result);
        ll_result.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(getThemeColor()), 150));

        myTextView result_congrats = result.findViewById(R.id.result_congrats);
        result_congrats.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        result_congrats.fixSize = true;
        result_congrats.setLanguageText(new String[]{"Congratulations!", "恭喜！", "恭喜！"});
        myTextView result_myf = result.findViewById(R.id.your_result);
        result_myf.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        result_myf.setLanguageText(new String[]{"Your result is:<br>", "你的成績是：<br>", "你的成绩是：<br>"});
        myTextView result_result = result.findViewById(R.id.result);
        result_result.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        result_result.fixSize = true;
        result_result.setLanguageText(time_string + "<br>");

        // sendTrack
        AppHelper.getInstance(this).sendTrack(
                getDomain()
                        + "track/"
                        + getUUID()
                        + "/game/finish/"
                        + time_string
                        + "/"
                        + solution_count
                        + "/"
                        + game_id);

        myButton btn_finish = (myButton) result.findViewById(R.id.btn_finish);
        setButtonTint(btn_finish, ContextCompat.getColorStateList(getApplicationContext(), getThemeColor()));
        btn_finish.setLanguageText(new String[]{"Quit", "退出", "退出"});
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            finish();
                        } catch (Exception e) {
                            Log.d("mmgs_game", e.toString());
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Pauses the timer, vibrates for 300 ms and shows a non-cancelable wrong-answer dialog; its OK
     * button resumes the timer.
     */
    public void inCorrect_TH() {
        pauseTimer = true;
        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(300);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        TextView content = (TextView) dialog.findViewById(R.id.content);
        Button confirm = (Button) dialog.findViewById(R.id.confirm);
        // The dialog text is picked by language name; any other name leaves the layout's default
        // text.
        switch (getCurrentLanguageName()) {
            case "eng":
                content.setText(Html.fromHtml("You are wrong.<br>Please try again."));
                confirm.setText("OK");
                break;
            case "cht":
                content.setText(Html.fromHtml("答錯了<br>請再嘗試"));
                confirm.setText("確定");
                break;
            case "chn":
                content.setText(Html.fromHtml("答错了<br>请再尝试"));
                confirm.setText("确定");
                break;
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseTimer = false;
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Fills the treasure-hunt result with the elapsed time in the same mm:ss form as setresultDiff
     * and sends the finish tracking hit.
     */
    public void setresultTH() {
        ImageView iv_background = result.findViewById(R.id.background);
        if (exhibit_game_bg.isEmpty())
            Picasso.with(this).load(AppHelper.getInstance(this).getThemeBackgronud()).fit().centerCrop().into(iv_background);
        else
            Picasso.with(this).load(exhibit_game_bg).fit().centerCrop().into(iv_background);

        myTextView type = result.findViewById(R.id.type);
        type.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        type.setLanguageText(this.getTypeName());
        myTextView title = result.findViewById(R.id.title);
        title.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        title.fixSize = true;
        title.setLanguageText(exhibit_title);
        myTextView content = result.findViewById(R.id.content);
        content.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        content.setLanguageText(exhibit_note);

        // Whole hours are dropped from the display: 3725 seconds show as "02:05".
        int s = m_nTime;
        int h = s / 3600;
        s %= 3600;
        String time_string = String.format("%02d:%02d", s / 60, s % 60);
        LinearLayout ll_result = (LinearLayout) result.findViewById(R.id.ll_result);
        ll_result.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(getThemeColor()), 150));

        myTextView result_congrats = result.findViewById(R.id.result_congrats);
        result_congrats.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        result_congrats.fixSize = true;
        result_congrats.setLanguageText(new String[]{"Congratulations!", "恭喜！", "恭喜！"});
        myTextView result_myf = result.findViewById(R.id.your_result);
        result_myf.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        result_myf.setLanguageText(new String[]{"Your result is:<br>", "你的成績是：<br>", "你的成绩是：<br>"});
        myTextView result_result = result.findViewById(R.id.result);
        result_result.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        result_result.fixSize = true;
        result_result.setLanguageText(time_string + "<br>");

        // sendTrack
        AppHelper.getInstance(this).sendTrack(
                getDomain()
                        + "track/"
                        + getUUID()
                        + "/game/finish/"
                        + time_string
                        + "/"
                        + time_string
                        + "/"
                        + game_id);

        myButton btn_finish = (myButton) result.findViewById(R.id.btn_finish);
        btn_finish.setLanguageText(new String[]{"Quit", "退出", "退出"});
        btn_finish.setDefault(this);

        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            finish();
                        } catch (Exception e) {
                            Log.d("mmgs_game", e.toString());
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Builds one two-sided page per checkpoint, in random order. A hint face offers text, images,
     * videos and audio; "Arrived" flips to a question face, and a correct answer moves to the next
     * checkpoint or the results.
     */
    public void setgameTH() {
        mDialog.show();
        ImageView iv_background = main_game.findViewById(R.id.background);
        if (exhibit_game_bg.isEmpty())
            Picasso.with(this).load(AppHelper.getInstance(this).getThemeBackgronud()).fit().centerCrop().into(iv_background);
        else
            Picasso.with(this).load(exhibit_game_bg).fit().centerCrop().into(iv_background);

        vf_question = main_game.findViewById(R.id.vf_question);

        int imgs_idx = 0;

        JSONObject q;
        View content;

        // The shuffled order decides which checkpoint each page shows. Hint numbers and progress
        // follow page order, not JSON order.
        List<Integer> question_order = new ArrayList<>();
        for (int i = 0; i < questions.length(); i++)
            question_order.add(i);
        Collections.shuffle(question_order);

        for (int i = 0; i < questions.length(); i++) {
            try {
                int index = question_order.get(i);
                q = questions.getJSONObject(index).getJSONObject(getCurrentLanguageName());

                content = layoutInflater.inflate(R.layout.game_th_page, null);
                // The page root is itself a ViewFlipper: child 0 is the hint face, child 1 the
                // question face. Type, title, progress and timer labels are repeated on both
                // faces.
                ViewFlipper game_th_page = (ViewFlipper) content;

                myTextView type = game_th_page.findViewById(R.id.type);
                type.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
                type.setLanguageText(this.getTypeName());
                myTextView title = game_th_page.findViewById(R.id.title);
                title.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
                title.fixSize = true;
                title.setLanguageText(exhibit_title);

                myTextView type1 = game_th_page.findViewById(R.id.type1);
                type1.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
                type1.setLanguageText(this.getTypeName());
                myTextView title1 = game_th_page.findViewById(R.id.title1);
                title1.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
                title1.fixSize = true;
                title1.setLanguageText(exhibit_title);

                TextView hint_title = (TextView) game_th_page.findViewById(R.id.hint_title);
                hint_title.setTypeface(hint_title.getTypeface(), Typeface.BOLD);
                switch (getCurrentLanguageName()) {
                    case "eng":
                        hint_title.setText(Html.fromHtml("<u>Hint " + (i + 1) + "</u>"));
                        break;
                    case "cht":
                        // The hint number is formatted with the Han numeral formatter for the
                        // current Chinese variant; English uses plain digits.
                        hint_title.setText(Html.fromHtml(String.format("<u>提示（%s）</u>", hant_format.format(i + 1))));
                        break;
                    case "chn":
                        hint_title.setText(Html.fromHtml(String.format("<u>提示（%s）</u>", hans_format.format(i + 1))));
                        break;
                }

                TextView text_search = (TextView) game_th_page.findViewById(R.id.text_search);
                // Example: the third of eight pages shows "3 / 8" on both faces.
                text_search.setText((i + 1) + " / " + questions.length());
                TextView text_search1 = (TextView) game_th_page.findViewById(R.id.text_search1);
                text_search1.setText((i + 1) + " / " + questions.length());

                TextView text_time = game_th_page.findViewById(R.id.text_time);
                L_text_time.add(text_time);
                TextView text_time1 = game_th_page.findViewById(R.id.text_time1);
                L_text_time.add(text_time1);

                TextView hint_in_text = (TextView) game_th_page.findViewById(R.id.hint_in_text);
                hint_in_text.setTypeface(hint_in_text.getTypeface(), Typeface.BOLD);
                // Only the first entry of the "hint" array is shown.
                hint_in_text.setText(Html.fromHtml(q.getJSONArray("hint").getString(0)));

                ViewPager hint_viewpager = (ViewPager) game_th_page.findViewById(R.id.hint_viewpager);

                // hint image
                JSONArray hint_img_array = q.getJSONArray("image");
                List<View> hint_images = new ArrayList<>();
                for (int j = 0; j < hint_img_array.length(); j++) {
                    // Empty URLs are skipped, so only real images get a pager page and an
                    // ImageList position.
                    if (!TextUtils.isEmpty(hint_img_array.getString(j))) {
                        View image_view = layoutInflater.inflate(R.layout.game_th_image, null);

                        LoadImage(image_view, hint_img_array.getString(j), imgs_idx);
                        imgs_idx++;

                        hint_images.add(image_view);
                    }

                }

                // hint video
                JSONArray hint_video_array = q.getJSONArray("video"),
                        hint_video_imgs = q.getJSONArray("video_thumbnail");

                List<View> hint_videos = new ArrayList<>();

                for (int j = 0; j < hint_video_array.length(); j++) {
                    // Thumbnails are read at the video's index. A video whose thumbnail is empty
                    // gets no page, and a shorter thumbnail array throws, which skips the whole
                    // checkpoint page.
                    if (!TextUtils.isEmpty(hint_video_imgs.getString(j))) {
                        View v = layoutInflater.inflate(R.layout.game_th_image, null);

                        LoadVideo(v, hint_video_imgs.getString(j), hint_video_array.getString(j), imgs_idx);
                        imgs_idx++;

                        hint_videos.add(v);
                    }
                }

                JSONArray hint_audio_array = q.getJSONArray("audio");
                JSONArray hint_audio_imgs = q.getJSONArray("audio_thumbnail");

                List<View> hint_audios = new ArrayList<>();

                for (int j = 0; j < hint_audio_array.length(); j++) {
                    if (!TextUtils.isEmpty(hint_audio_imgs.getString(j))) {
                        View v = layoutInflater.inflate(R.layout.game_th_image, null);

                        LoadAudio(v, hint_audio_imgs.getString(j), hint_audio_array.getString(j), imgs_idx);
                        imgs_idx++;

                        hint_audios.add(v);
                    }
                }


                // Page count of the hint pager, used to bound the right arrow and to hide it on
                // the last page.
                int totalcount = hint_images.size() + hint_videos.size() + hint_audios.size();
                // Double-brace initialisation: an anonymous ArrayList subclass whose initializer
                // adds images, then videos, then audios, which is the order of the pager's pages.
                hint_viewpager.setAdapter(new MyViewPagerAdapter(new ArrayList<View>() {{
                    for (int i = 0; i < hint_images.size(); i++) add(hint_images.get(i));
                    for (int i = 0; i < hint_videos.size(); i++) add(hint_videos.get(i));
                    for (int i = 0; i < hint_audios.size(); i++) add(hint_audios.get(i));
                }}));

                final ImageView left_arrow = (ImageView) game_th_page.findViewById(R.id.left_arrow);
                final ImageView right_arrow = (ImageView) game_th_page.findViewById(R.id.right_arrow);
                left_arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The arrows move one page at a time and do nothing at either end.
                        if (hint_viewpager.getCurrentItem() > 0)
                            hint_viewpager.setCurrentItem(hint_viewpager.getCurrentItem() - 1);
                    }
                });
                right_arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hint_viewpager.getCurrentItem() < totalcount - 1)
                            hint_viewpager.setCurrentItem(hint_viewpager.getCurrentItem() + 1);
                    }
                });


                hint_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The arrows are hidden, not disabled, at the first and last pages.
                        if (position == 0)
                            left_arrow.setVisibility(View.INVISIBLE);
                        else
                            left_arrow.setVisibility(View.VISIBLE);
                        if (position == totalcount - 1)
                            right_arrow.setVisibility(View.INVISIBLE);
                        else
                            right_arrow.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // Sets the starting state, since onPageSelected does not run for the initial page;
                // the right arrow is hidden when there are fewer than two hints.
                left_arrow.setVisibility(View.INVISIBLE);
                if (totalcount < 2) {
                    right_arrow.setVisibility(View.INVISIBLE);
                }

                myButton btn_arrive = content.findViewById(R.id.btn_arrive);
                setButtonTint(btn_arrive, ContextCompat.getColorStateList(getApplicationContext(), getThemeColor()));
                btn_arrive.eng = "Arrived!";
                btn_arrive.cht = "我找到了！";
                btn_arrive.chn = "我找到了！";
                btn_arrive.setDefault(this);
                btn_arrive.setTypeface(btn_arrive.getTypeface(), Typeface.BOLD);
                // Flips from the hint face to the question face.
                btn_arrive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        game_th_page.showNext();
                    }
                });

                // 0-based answer position, compared with the checked radio id, which setId(n)
                // makes equal to the answer's position.
                final int finalSolution = Integer.parseInt(q.getString("solution"));

                myButton btn_back = content.findViewById(R.id.btn_back);
                btn_back.eng = "Back";
                btn_back.cht = "後退";
                btn_back.chn = "后退";
                btn_back.setDefault(this);
                btn_back.setTypeface(btn_back.getTypeface(), Typeface.BOLD);
                btn_back.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), getThemeColor()));
                btn_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        game_th_page.showPrevious();
                    }
                });

                TextView question = game_th_page.findViewById(R.id.question);
                question.setText(Html.fromHtml(q.getJSONArray("question").getString(0)));

                //answer
                TableRadioGroup answer_group = content.findViewById(R.id.answer_group);
                JSONArray answer = q.getJSONArray("answer");
                for (int n = 0; n < answer.length(); n++) {
                    View answerofQ = layoutInflater.inflate(R.layout.game_qa_answer, null);
                    myRadioButton rb = answerofQ.findViewById(R.id.radio_button);
                    rb.eng = answer.getString(n).replace("<p>", "").replace("</p>", "");
                    rb.cht = answer.getString(n).replace("<p>", "").replace("</p>", "");
                    rb.chn = answer.getString(n).replace("<p>", "").replace("</p>", "");
                    rb.setDefault(this);
                    rb.setId(n);
                    if (n == 0) rb.setSelected(true);
                    answer_group.addView(answerofQ);
                }

                final myButton btn_submit = content.findViewById(R.id.btn_submit);
                setButtonTint(btn_submit, ContextCompat.getColorStateList(getApplicationContext(), getThemeColor()));
                btn_submit.eng = "Submit";
                btn_submit.cht = "遞交";
                btn_submit.chn = "递交";
                btn_submit.setDefault(this);
                btn_submit.setTypeface(btn_submit.getTypeface(), Typeface.BOLD);
                btn_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ViewFlipper wraps past its last child, so showNext on the question face
                        // returns the page to its hint face. On the last checkpoint the result
                        // page is filled and shown; a wrong answer keeps the page and opens the
                        // retry dialog.
                        if (answer_group.getCheckedRadioButtonId() == finalSolution) {
                            game_th_page.showNext();
                            if (vf_question.getDisplayedChild() < questions_count - 1)
                                vf_question.showNext();
                            else {
                                setresultTH();
                                game.setInAnimation(UsefulScript.inFromRightAnimation());
                                game.setOutAnimation(UsefulScript.outToLeftAnimation());
                                game.showNext();
                            }
                        } else
                            inCorrect_TH();
                    }
                });

                // Darkens the button with a grey filter while pressed and clears it on any other
                // event. Returning false lets the click listener still fire.
                btn_submit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                            btn_submit.getBackground().setColorFilter(0xFF808080, PorterDuff.Mode.SRC_ATOP);
                        else
                            btn_submit.getBackground().setColorFilter(null);
                        return false;
                    }
                });

                vf_question.addView(content);

            } catch (JSONException e) {
                Log.d("mmgs_game", game_id + ": " + e);
            }
        }
        // Dismisses the spinner at once when no checkpoint requested any image.
        if (ImageList.size() == 0) mDialog.dismiss();
    }

    /**
     * Inflates the game menu and gives its quit item an accessibility label in the current
     * language, on Android O or later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.game_menu, menu);
        MenuItem exitButton = menu.findItem(R.id.action_quit);
        if (exitButton != null) {
            if (AppHelper.getInstance(this).getCurrentLanguage() == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    exitButton.setContentDescription("Quit Game");
                }
            } else if (AppHelper.getInstance(this).getCurrentLanguage() == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    exitButton.setContentDescription("退出遊戲");
                }
            } else if (AppHelper.getInstance(this).getCurrentLanguage() == 2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    exitButton.setContentDescription("退出游戏");
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The quit menu item ends the game at any point.
        if (id == R.id.action_quit) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads a spot-the-difference image through a Picasso Target. Unlike LoadImage, it allows up
     * to 1024 px, skips the memory cache, records the bitmap size in diffImageOrigXY, and treats a
     * tap on the image as a miss.
     */
    public void LoadDiffImage(View content, String url, int imgs_idx) {
        // Appending first makes this request's position equal the previous list size; callers must
        // pass that same number as imgs_idx for the set calls to hit the right flag.
        ImageList.add(false);

        final ImageView image = (ImageView) content.findViewById(R.id.image);
        Target curT = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                ImageList.set(imgs_idx, true);
                image.setImageBitmap(bitmap);
                // Each loaded diff bitmap overwrites the stored size, and setGameDiff only checks
                // that one has arrived.
                diffImageOrigXY = new Integer[]{bitmap.getWidth(), bitmap.getHeight()};

                boolean flag = true;
                for (int i = 0; i < ImageList.size(); i++)
                    if (!ImageList.get(i))
                        flag = false;
                // A failure also counts as done, so one broken URL cannot keep the spinner open.
                if (flag) mDialog.dismiss();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                ImageList.set(imgs_idx, true);

                boolean flag = true;
                for (int i = 0; i < ImageList.size(); i++)
                    if (!ImageList.get(i))
                        flag = false;
                if (flag) mDialog.dismiss();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Picasso keeps targets only weakly, so storing the Target as the view's tag keeps it
        // reachable until a callback runs.
        image.setTag(curT);
        Picasso.with(this)
                .load(url)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .config(Bitmap.Config.RGB_565)
                .resize(1024, 1024)
                .onlyScaleDown()
                .centerInside()
                .into(curT);

        // Any tap on the image that no circle catches counts as a miss.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try_again_dialog();
            }
        });
    }

    /**
     * Requests a normal game image (up to 768 px, RGB_565) into the layout's R.id.image view. It
     * marks its ImageList flag on load or failure, dismisses the spinner when all are done, and
     * returns the view so callers can decorate it.
     */
    public ImageView LoadImage(View content, String url, int c_imgs) {
        ImageList.add(false);
        Log.d("mmgs.mmgs", c_imgs + " LoadImage: " + url);

        final ImageView image = (ImageView) content.findViewById(R.id.image);
        Target curT = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.d("mmgs.mmgs", c_imgs + " LoadImageSuccess");
                ImageList.set(c_imgs, true);

                image.setImageBitmap(bitmap);

                boolean flag = true;
                for (int i = 0; i < ImageList.size(); i++)
                    if (!ImageList.get(i))
                        flag = false;
                if (flag) mDialog.dismiss();

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.d("mmgs.mmgs", c_imgs + " LoadImagefail");
                ImageList.set(c_imgs, true);

                boolean flag = true;
                for (int i = 0; i < ImageList.size(); i++)
                    if (!ImageList.get(i))
                        flag = false;
                if (flag) mDialog.dismiss();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Tagging the view with the Target keeps Picasso's weak reference to it alive, as in
        // LoadDiffImage.
        image.setTag(curT);
        Picasso.with(this)
                .load(url)
                .resize(768, 768)
                .config(Bitmap.Config.RGB_565)
                .onlyScaleDown()
                .centerInside()
                .into(curT);
        List<String> filepathlist = new ArrayList<>();
        filepathlist.add(url);
        return image;
    }

    /**
     * Same as LoadImage, but also sets the image's content description for screen readers.
     */
    public void LoadImage(View content, String url, int c_imgs, String content_description) {
        LoadImage(content, url, c_imgs).setContentDescription(content_description);
    }

    /**
     * Shows the answer explanation for QA and line-match pages in a non-cancelable dialog. Its
     * confirm button moves to the next page, or on the last page fills the result for the type and
     * flips to the result screen.
     */
    public void showAnswerNote(String answer_note) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        TextView content = (TextView) dialog.findViewById(R.id.content);
        Button confirm = (Button) dialog.findViewById(R.id.confirm);

        content.setText(Html.fromHtml(answer_note));
        confirm.setText(getCurrentLanguageString(new String[]{"Confirm", "確定", "确定"}));

        // On the last question the timer is stopped when the note appears, so later time does not
        // count.
        if (vf_question.getDisplayedChild() == questions_count - 1)
            mHandlerTime.removeCallbacks(timerRun);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pages are counted with questions_count, so the last page is the one at index
                // questions_count - 1.
                if (vf_question.getDisplayedChild() < questions_count - 1)
                    vf_question.showNext();
                else {
                    // An exact-case switch: only "qa", "diff" and "line_match" fill a result page
                    // before the flip.
                    switch (type) {
                        case "qa":
                            setresultQA();
                            break;
                        case "diff":
                            setresultDiff();
                            break;
                        case "line_match":
                            setresultLM();
                            break;
                    }
                    game.setInAnimation(UsefulScript.inFromRightAnimation());
                    game.setOutAnimation(UsefulScript.outToLeftAnimation());
                    game.showNext();
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Gives BaseActivity the game layout, which holds the outer vf_question flipper used by
     * onCreate.
     */
    @Override
    protected int getResourceLayoutId() {
        return R.layout.game;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting timer so it no longer runs after the activity is destroyed.
        mHandlerTime.removeCallbacks(timerRun);
    }

    /**
     * Fills the line-match result page with score over solution_count and sends a finish tracking
     * hit of the form domain + "track/<uuid>/game/finish/<score>/<solution_count>/<game_id>".
     */
    public void setresultLM() {
        ImageView iv_background = result.findViewById(R.id.background);
        if (exhibit_game_bg.isEmpty())
            Picasso.with(this).load(AppHelper.getInstance(this).getThemeBackgronud()).fit().centerCrop().into(iv_background);
        else
            Picasso.with(this).load(exhibit_game_bg).fit().centerCrop().into(iv_background);

        myTextView type = result.findViewById(R.id.type);
        type.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        type.setLanguageText(this.getTypeName());
        myTextView title = result.findViewById(R.id.title);
        title.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        title.fixSize = true;
        title.setLanguageText(exhibit_title);
        myTextView content = result.findViewById(R.id.content);
        content.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        content.setLanguageText(exhibit_note);

        int index = 0;
        for (int i = 0; i < int_rank.size(); i++) {
            if (int_rank.get(i) != -1) {
                index++;
                if (score >= int_rank.get(i))
                    break;
            }
        }

        LinearLayout ll_result = (LinearLayout) result.findViewById(R.id.ll_result);
        ll_result.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(getThemeColor()), 150));

        myTextView result_congrats = result.findViewById(R.id.result_congrats);
        result_congrats.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        result_congrats.fixSize = true;
        result_congrats.setLanguageText(new String[]{"Congratulations!", "恭喜！", "恭喜！"});
        myTextView result_myf = result.findViewById(R.id.your_result);
        result_myf.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        result_myf.setLanguageText(new String[]{"Your result is:<br>", "你的成績是：<br>", "你的成绩是：<br>"});
        myTextView result_result = result.findViewById(R.id.result);
        result_result.setTextColor(this.getResources().getColor(appHelper.getFontColor()));
        result_result.fixSize = true;
        // Example: three correct boxes with solution_count 4 show "3/4".
        result_result.setLanguageText(score + "/" + solution_count + "<br>");

        // sendTrack
        AppHelper.getInstance(this).sendTrack(
                getDomain()
                        + "track/"
                        + getUUID()
                        + "/game/finish/"
                        + score
                        + "/"
                        + solution_count
                        + "/"
                        + game_id);

        myButton btn_finish = (myButton) result.findViewById(R.id.btn_finish);
        setButtonTint(btn_finish, ContextCompat.getColorStateList(getApplicationContext(), getThemeColor()));
        btn_finish.setLanguageText(new String[]{"Quit", "退出", "退出"});
        btn_finish.setDefault(this);
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            finish();
                        } catch (Exception e) {
                            Log.d("mmgs_game", e.toString());
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Marks or unmarks a pager page as paired: paired pages are half transparent and show the
     * "Paired" label, whose visibility is the state is_lm_image_matched reads.
     */
    public void set_lm_image(ViewPager viewPager, int current, boolean set) {
        View match_box = ((MyViewPagerAdapter) viewPager.getAdapter()).getItem(current);
        ImageView iv_image = (ImageView) match_box.findViewById(R.id.image);
        TextView text_matched = (TextView) match_box.findViewById(R.id.text_matched);
        if (set) {
            iv_image.setAlpha(0.5f);
            text_matched.setVisibility(View.VISIBLE);
        } else {
            iv_image.setAlpha(1f);
            text_matched.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a found difference's note with the timer paused. When finish is true, confirm moves to
     * the next page and resumes the timer, or on the last page shows the result with the timer
     * still paused, which freezes m_nTime for the result.
     */
    public void diff_answer_note_dialog(String note, boolean finish) {
        pauseTimer = true;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        TextView content = (TextView) dialog.findViewById(R.id.content);
        Button confirm = (Button) dialog.findViewById(R.id.confirm);

        content.setText(note);
        // Only the button text depends on the language; the note is shown as plain text, not HTML.
        switch (getCurrentLanguageName()) {
            case "eng":
                confirm.setText("OK");
                break;
            case "cht":
                confirm.setText("確定");
                break;
            case "chn":
                confirm.setText("确定");
                break;
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finish) {
                    if (vf_question.getDisplayedChild() < questions_count - 1) {
                        vf_question.showNext();
                        pauseTimer = false;
                    } else {
                        setresultDiff();
                        game.setInAnimation(UsefulScript.inFromRightAnimation());
                        game.setOutAnimation(UsefulScript.outToLeftAnimation());
                        game.showNext();
                    }
                } else {
                    // Not all differences found yet: only resume timing and stay on the page.
                    pauseTimer = false;
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Plays a 360-degree animation of the circle over 300 ms and keeps its final state. It also
     * makes the circle unclickable, the found state that setGameDiff counts.
     */
    public void CircleAnimation(Circle c) {
        CircleAngleAnimation animation = new CircleAngleAnimation(c, 360);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        c.startAnimation(animation);
        c.setClickable(false);
    }

    /**
     * Handles a miss in spot-the-difference: pauses the timer, vibrates for 300 ms and shows a
     * non-cancelable retry dialog whose OK button resumes timing.
     */
    public void try_again_dialog() {
        pauseTimer = true;
        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(300);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        TextView content = (TextView) dialog.findViewById(R.id.content);
        Button confirm = (Button) dialog.findViewById(R.id.confirm);
        switch (getCurrentLanguageName()) {
            case "eng":
                content.setText("Please try again.");
                confirm.setText("OK");
                break;
            case "cht":
                content.setText("請再試一次。");
                confirm.setText("確定");
                break;
            case "chn":
                content.setText("请再试一次。");
                confirm.setText("确定");
                break;
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseTimer = false;
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Loads a video hint's thumbnail the same way LoadImage does and makes it open a player:
     * Youtubeplayer when the URL contains "youtube", otherwise the app's VideoView activity with
     * the URL in all three language extras.
     */
    public void LoadVideo(View content, String url, String videoURL, int imgs_idx) {
        // Takes an ImageList position like the other loaders, so the spinner also waits for
        // thumbnails.
        ImageList.add(false);
        Log.d("mmgs.mmgs", imgs_idx + " LoadImage: " + url);

        final ImageView image = (ImageView) content.findViewById(R.id.image);
        Target curT = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.d("mmgs.mmgs", imgs_idx + " LoadImageSuccess");
                ImageList.set(imgs_idx, true);

                image.setImageBitmap(bitmap);

                boolean flag = true;
                for (int i = 0; i < ImageList.size(); i++)
                    if (!ImageList.get(i))
                        flag = false;
                if (flag) mDialog.dismiss();

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.d("mmgs.mmgs", imgs_idx + " LoadImagefail");
                ImageList.set(imgs_idx, true);

                boolean flag = true;
                for (int i = 0; i < ImageList.size(); i++)
                    if (!ImageList.get(i))
                        flag = false;
                if (flag) mDialog.dismiss();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        image.setTag(curT);
        Picasso.with(this)
                .load(url)
                .resize(768, 768)
                .config(Bitmap.Config.RGB_565)
                .onlyScaleDown()
                .centerInside()
                .into(curT);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain substring test on the URL picks the player.
                if (videoURL.contains("youtube")) {
                    Intent intent = new Intent(Game.this, Youtubeplayer.class);
                    intent.putExtra("youtube_url", videoURL);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    Intent intent = new Intent(Game.this, VideoView.class);
                    intent.putExtra("exhibit_video_eng", videoURL); // passes info to next act
                    intent.putExtra("exhibit_video_cht", videoURL); // passes info to next act
                    intent.putExtra("exhibit_video_chn", videoURL); // passes info to next act
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });
    }


    /**
     * Loads an audio hint's thumbnail. A tap plays the audio through the same VideoView activity
     * as video hints and also passes the thumbnail URL as "video_thumbnail".
     */
    public void LoadAudio(View content, String img_url, String audio_url, int imgs_idx) {
        ImageList.add(false);
        Log.d("mmgs.mmgs", imgs_idx + " LoadImage: " + img_url);

        final ImageView image = (ImageView) content.findViewById(R.id.image);
        Target curT = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.d("mmgs.mmgs", imgs_idx + " LoadImageSuccess");
                ImageList.set(imgs_idx, true);

                image.setImageBitmap(bitmap);

                boolean flag = true;
                for (int i = 0; i < ImageList.size(); i++)
                    if (!ImageList.get(i))
                        flag = false;
                if (flag) mDialog.dismiss();

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.d("mmgs.mmgs", imgs_idx + " LoadImagefail");
                ImageList.set(imgs_idx, true);

                boolean flag = true;
                for (int i = 0; i < ImageList.size(); i++)
                    if (!ImageList.get(i))
                        flag = false;
                if (flag) mDialog.dismiss();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        image.setTag(curT);
        Picasso.with(this)
                .load(img_url)
                .resize(768, 768)
                .config(Bitmap.Config.RGB_565)
                .onlyScaleDown()
                .centerInside()
                .into(curT);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Game.this, VideoView.class);
                intent.putExtra("exhibit_video_eng", audio_url); // passes info to next act
                intent.putExtra("exhibit_video_cht", audio_url); // passes info to next act
                intent.putExtra("exhibit_video_chn", audio_url); // passes info to next act

                intent.putExtra("video_thumbnail", img_url); // passes info to next act

                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    /**
     * Grades match box n: reads the 1-based number written by the Match button, finds that answer
     * image, and compares its URL with solution[n]. A match adds one to score and colors the box
     * green; a mismatch colors it red.
     */
    public void matchbox_correct(ViewGroup v, int n, JSONArray answer_img, JSONArray solution) {
        LinearLayout ll_q = (LinearLayout) v.getChildAt(0);
        TextView text_q = (TextView) ((LinearLayout) v.getChildAt(0)).findViewById(R.id.text_q);
        LinearLayout ll_a = (LinearLayout) ((LinearLayout) v.getChildAt(0)).getChildAt(1);
        TextView text_a = (TextView) ((LinearLayout) v.getChildAt(0)).findViewById(R.id.text_a);
        try {
            // An unpaired box has empty text, so parseInt throws; the catch only logs it, and the
            // box is neither scored nor colored.
            int solution_n = Integer.parseInt(text_a.getText().toString()) - 1;
            Log.d("matchbox", "id:" + solution_n + ", id string:" + solution.getString(solution_n) + ", answer img id" + n + ", answer img:" + answer_img.getString(n));
            // Example: box 0 holding "3" compares answer_img[2] with solution[0], so solution
            // lists for each question image the URL of its matching answer image.
            if (answer_img.getString(solution_n).equals(solution.getString(n))) {
                score++;
                int correctColor = Color.GREEN;
                ll_q.getBackground().setColorFilter(correctColor, PorterDuff.Mode.SRC_ATOP);
                text_q.setTextColor(correctColor);
                ll_a.setBackgroundColor(correctColor);
                text_a.setTextColor(correctColor);
            } else {
                int wrongColor = Color.RED;
                ll_q.getBackground().setColorFilter(wrongColor, PorterDuff.Mode.SRC_ATOP);
                text_q.setTextColor(wrongColor);
                ll_a.setBackgroundColor(wrongColor);
                text_a.setTextColor(wrongColor);
            }

        } catch (Exception e) {
            Log.d("mmgs.mmgs", e.toString());
        }
    }

    /**
     * True when the page at that pager position shows its "Paired" label, as set by set_lm_image.
     */
    public boolean is_lm_image_matched(ViewPager viewPager, int current) {
        View match_box = ((MyViewPagerAdapter) viewPager.getAdapter()).getItem(current);
        return ((TextView) match_box.findViewById(R.id.text_matched)).getVisibility() == View.VISIBLE;

    }

    /**
     * Looks up the three-language display name for the current type through AppHelper; the
     * instruction, question and result headers all use it.
     */
    public String[] getTypeName() {
        return AppHelper.getInstance(this).getGameTypeName(type);
    }
}
