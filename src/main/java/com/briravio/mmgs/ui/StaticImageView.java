/*
 * Keeps an image's content description in step with the "Language" preference. setDefault fills
 * empty strings with built-in defaults and registers the view for changes to the app-wide
 * "Setting" preferences. It then applies the current value at once, and later preference changes
 * reapply it.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StaticImageView extends ImageView implements SharedPreferences.OnSharedPreferenceChangeListener {
    public String eng = "Image";
    public String cht = "圖片";
    public String chn = "图片";

    public StaticImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticImageView(Context context) {
        this(context, null);
    }

    public void setDefault(Context context) {
        if (TextUtils.isEmpty(eng)) eng = "Image";
        if (TextUtils.isEmpty(cht)) cht = "圖片";
        if (TextUtils.isEmpty(chn)) chn = "图片";
        SharedPreferences prefs =
                context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // Registered on the application context's preferences, so updates arrive while those
        // preferences change.
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Applies the stored language now, without waiting for a change.
        onSharedPreferenceChanged(prefs,"Language");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        if (key.equals("Language")) {
            // An unset Language reads as 0, which gives English; values outside 0..2 leave the
            // description unchanged.
            switch (pref.getInt(key, 0)) {
                case 0:
                    this.setContentDescription(eng);
                    break;
                case 1:
                    this.setContentDescription(cht);
                    break;
                case 2:
                    this.setContentDescription(chn);
                    break;
            }
        }
    }
}
