/*
 * Gives central access to per-install settings and per-museum resources. Language, font size,
 * selected museum, bookmarks and the tutorial flag live in the "Setting" SharedPreferences file,
 * and the selected museum code picks the server domain, theme colours and background. It also
 * caches typefaces and the Google Play services check, sends fire-and-forget tracking requests and
 * builds notice and retry dialogs. A single instance is shared and getInstance refreshes its
 * context, so resource and dialog calls use the most recent usable context.
 */
package com.briravio.mmgs.revamp.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.briravio.mmgs.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class AppHelper {
    private static AppHelper instance;

    private Context context;
    private Typeface zhTypeface, enTypeface;
    /**
     * Null means not yet checked; isGMSExist fills it on first use.
     */
    private Boolean gmsExist;

    private AppHelper(Context context) {
        this.context = context;
    }

    /**
     * Keeps the first instance and swaps in the new context, unless it is a ContextWrapper whose
     * base context is null and so has nothing to delegate resource calls to.
     */
    public static AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper(context);
        } else if (!(context instanceof ContextWrapper) || ((ContextWrapper) context).getBaseContext() != null) {
            instance.context = context;
        }
        return instance;
    }

    public static boolean getForceBaidu() {
        return false;
    }

    public static boolean bypassLocationCheck() {
        return false;
    }

    /**
     * Always read through the application context, so the settings are the same whichever Activity
     * is stored.
     */
    private SharedPreferences getSettings() {
        return context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
    }

    /**
     * Returns 0, 1 or 2, default 0. A stored value outside that range makes getCurrentLanguageName
     * and getCurrentLanguageString throw ArrayIndexOutOfBoundsException.
     */
    public int getCurrentLanguage() {
        return getSettings().getInt("Language", 0);
    }

    public String getCurrentLanguageName() {
        // For example, a stored language 1 gives "cht".
        return new String[]{"eng", "cht", "chn"}[getCurrentLanguage()];
    }

    public String getCurrentLanguageString(String[] data) {
        // data needs an entry at the current index; the arrays passed in hold eng, cht, chn in
        // that order.
        return data[getCurrentLanguage()];
    }

    public int getFontSize() {
        return getSettings().getInt("FontSize", 1);
    }

    public int getMuseum() {
        return getSettings().getInt("museum", 0);
    }

    public String getDomain() {
        // Codes 1, 11, 12, 13 and 14 have their own domain string; 0 and any other code fall back
        // to R.string.domin.
        switch (getMuseum()) {
            case 1:
                return context.getString(R.string.domin2);
            case 11:
                return context.getString(R.string.traildomin);
            case 12:
                return context.getString(R.string.mcddomain);
            case 13:
                return context.getString(R.string.sysmdomain);
            case 14:
                return context.getString(R.string.rmmdomain);
            default:
                return context.getString(R.string.domin);
        }
    }

    public boolean isOutdoorMuseum() {
        // True only for codes 11 and 12; code 12 is also the only hybrid one.
        return getMuseum() == 11 || getMuseum() == 12;
    }

    public boolean isHybridMuseum() {
        return getMuseum() == 12;
    }

    /**
     * Codes 0, 1 and 11 to 14 each map to their own colour, and any other code falls back to the
     * LCSD colour. getFontColor and getThemeBackgronud follow the same mapping.
     */
    public int getThemeColor() {
        switch (getMuseum()) {
            case 0:
                return R.color.colorPrimarySCM;
            case 1:
                return R.color.colorPrimarySPM;
            case 11:
                return R.color.colorPrimaryTRAIL;
            case 12:
                return R.color.colorPrimaryMCD;
            case 13:
                return R.color.colorPrimarySYSM;
            case 14:
                return R.color.colorPrimaryRMM;
            default:
                return R.color.colorPrimaryLCSD;
        }
    }

    public int getFontColor() {
        switch (getMuseum()) {
            case 0:
                return R.color.colorPrimarySCM2;
            case 1:
                return R.color.colorPrimarySPM2;
            case 11:
                return R.color.colorPrimaryTRAIL2;
            case 12:
                return R.color.colorPrimaryMCD2;
            case 13:
                return R.color.colorPrimarySYSM2;
            case 14:
                return R.color.colorPrimaryRMM2;
            default:
                return R.color.colorPrimaryLCSD2;
        }
    }

    public int getThemeBackgronud() {
        switch (getMuseum()) {
            case 0:
                return R.drawable.bg_scm;
            case 1:
                return R.drawable.bg_spm;
            case 11:
                return R.drawable.bg_trail;
            case 12:
                return R.drawable.bg_mcd;
            case 13:
                return R.drawable.bg_sysm;
            case 14:
                return R.drawable.bg_rmm;
            default:
                return R.drawable.bg_lcsd;
        }
    }

    /**
     * Bookmarks are stored per museum under "bookmark_" plus the code, as a set of exhibition ids
     * in decimal text. A fresh HashSet is returned, so callers edit a copy and never the set held
     * by SharedPreferences.
     */
    private Set<String> getBookmarks(int museum) {
        return new HashSet<>(getSettings().getStringSet("bookmark_" + museum, new HashSet<String>()));
    }

    public boolean isBookmarked(int museum, int exhibitionId) {
        return getBookmarks(museum).contains(String.valueOf(exhibitionId));
    }

    /**
     * Example: museum 1 and exhibition 42 add "42" to the set under "bookmark_1" and write it back
     * asynchronously with apply. An id already present leaves the set unchanged.
     */
    public void addToBookmark(int museum, int exhibitionId) {
        Set<String> bookmarks = getBookmarks(museum);
        bookmarks.add(String.valueOf(exhibitionId));
        getSettings().edit().putStringSet("bookmark_" + museum, bookmarks).apply();
    }

    public void removeBookmark(int museum, int exhibitionId) {
        Set<String> bookmarks = getBookmarks(museum);
        bookmarks.remove(String.valueOf(exhibitionId));
        getSettings().edit().putStringSet("bookmark_" + museum, bookmarks).apply();
    }

    public void setTutorialStatus(boolean seen) {
        getSettings().edit().putBoolean("SeenTutorial", seen).apply();
    }

    public boolean isSeenTutorial() {
        return getSettings().getBoolean("SeenTutorial", false);
    }

    public Typeface getZhTypeface() {
        if (zhTypeface == null) {
            zhTypeface = Typeface.DEFAULT;
        }
        return zhTypeface;
    }

    /**
     * Loaded from the bundled font asset on the first call and reused afterwards, so the file is
     * read only once.
     */
    public Typeface getEnTypeface() {
        if (enTypeface == null) {
            enTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Panton-Regular.otf");
        }
        return enTypeface;
    }

    public void checkGMSExist() {
        gmsExist = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public boolean isGMSExist() {
        if (gmsExist == null) {
            checkGMSExist();
        }
        return gmsExist;
    }

    public String getGMSApiKey() {
        return context.getString(R.string.gms_api_key);
    }

    /**
     * Returns eng, cht and chn labels for known game type codes. An unknown type is echoed
     * unchanged in all three slots, so it still displays.
     */
    public String[] getGameTypeName(String type) {
        switch (type) {
            case "qa":
                return new String[]{"Q&A", "問答", "问答"};
            case "diff":
                return new String[]{"Spot the Difference", "找不同", "找不同"};
            case "line_match":
                return new String[]{"Matching", "配對", "配对"};
            case "treasure":
                return new String[]{"Treasure Hunt", "尋寶", "寻宝"};
            case "3d":
                return new String[]{"3D Model", "立體模型", "立体模型"};
            case "panorama":
                return new String[]{"Panorama", "全景", "全景"};
            case "ar":
                return new String[]{"AR", "擴增實境", "扩增实境"};
            case "arphoto":
                return new String[]{"AR Photo", "擴增實境拍照", "扩增实境拍照"};
            case "stamp":
                return new String[]{"Stamp Collection", "印章收集", "印章收集"};
            default:
                return new String[]{type, type, type};
        }
    }

    /**
     * Fire-and-forget GET on a new thread: getResponseCode forces the request to be sent and the
     * body is never read. A malformed url is also an IOException and, like any other failure, is
     * only logged.
     */
    public void sendTrack(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * messages holds the notice text in eng, cht, chn order; the dialog can only be closed with
     * its OK button.
     */
    public void showMuseumCloseAlert(String[] messages) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_with_title);
        ((TextView) dialog.findViewById(R.id.title)).setText(getCurrentLanguageString(new String[]{"Notice", "通告", "通告"}));
        ((TextView) dialog.findViewById(R.id.content)).setText(getCurrentLanguageString(messages));
        Button confirm = (Button) dialog.findViewById(R.id.confirm);
        confirm.setText(getCurrentLanguageString(new String[]{"OK", "確定", "确定"}));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The context is captured now, so Exit finishes the Activity that asked even if getInstance
     * later swaps the stored context; it must therefore be an Activity. The retry listener is
     * attached as given and does not dismiss the dialog itself, so callers use the returned Dialog
     * to close it.
     */
    public Dialog showNoNetworkAlert(View.OnClickListener retry) {
        final Context activity = context;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_retry_with_title);
        ((TextView) dialog.findViewById(R.id.title)).setText(getCurrentLanguageString(new String[]{"System Reminder", "系統提示", "系统提示"}));
        ((TextView) dialog.findViewById(R.id.content)).setText(getCurrentLanguageString(new String[]{"No network connection. Please check your network and retry.", "沒有網絡連線，請檢查網絡後重試。", "没有网络连接，请检查网络后重试。"}));
        Button retryButton = (Button) dialog.findViewById(R.id.Retry);
        retryButton.setText(getCurrentLanguageString(new String[]{"Retry", "重試", "重试"}));
        retryButton.setOnClickListener(retry);
        Button exit = (Button) dialog.findViewById(R.id.Exit);
        exit.setText(getCurrentLanguageString(new String[]{"Exit", "離開", "离开"}));
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ((Activity) activity).finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
