/*
 * Places a map pin: each constructor builds a 20x20 dp place marker tinted by its kind (the app's
 * theme colour, black, or a fixed ARGB tint), and keeps a point (x, y) given in the map drawable's
 * own pixel space. setPin turns that point into a translation inside the map view, so it needs
 * IV_map laid out with a drawable set; setTransform then scales the pin about the pivot that
 * setPin chose.
 */
package com.briravio.mmgs.revamp.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.library.UsefulScript;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.ui.StaticImageView;

public final class Pin extends StaticImageView {
    public ImageView IV_map;

    /**
     * x and y are in the intrinsic pixel space of IV_map's drawable, not in view pixels; setPin
     * converts them.
     */
    public int x, y, exhibitId;
    int pinX = 0, pinY = 0;
    public float scale = 1;
    public boolean facility;

    public Pin(Context context, ImageView iv_map, int x, int y) {
        super(context);
        this.IV_map = iv_map;
        this.x = x;
        this.y = y;

        facility = false;

        setImageDrawable(context.getResources().getDrawable(R.drawable.ic_place));
        setColorFilter(context.getResources().getColor(AppHelper.getInstance(context).getThemeColor()), android.graphics.PorterDuff.Mode.SRC_ATOP);
        setLayoutParams(new FrameLayout.LayoutParams(UsefulScript.dpToPx(20), UsefulScript.dpToPx(20)));
    }

    public Pin(Context context, ImageView iv_map, int x, int y, int id) {
        super(context);
        this.IV_map = iv_map;
        this.x = x;
        this.y = y;
        this.exhibitId = id;

        setImageDrawable(context.getResources().getDrawable(R.drawable.ic_place));
        // Pins built with an exhibit id get a fixed black tint instead of the theme colour;
        // facility keeps its default of false.
        setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_ATOP);
        setLayoutParams(new FrameLayout.LayoutParams(UsefulScript.dpToPx(20), UsefulScript.dpToPx(20)));
    }

    public Pin(Context context, ImageView iv_map, int x, int y, boolean facility) {
        super(context);
        this.IV_map = iv_map;
        this.x = x;
        this.y = y;
        this.facility = facility;

        setImageDrawable(context.getResources().getDrawable(R.drawable.ic_place));
        setColorFilter(0x88808080, android.graphics.PorterDuff.Mode.SRC_ATOP);
        setLayoutParams(new FrameLayout.LayoutParams(UsefulScript.dpToPx(20), UsefulScript.dpToPx(20)));
    }

    public void setPin(Context context) {
        // Scales by view size over intrinsic size, then shifts left by half the 20 dp width, so
        // the marker's bottom centre lands on the point; e.g. view width 1000, intrinsic 2000, x
        // 400 gives 200 minus 10 dp.
        pinX = (int) ((float) IV_map.getWidth() / (float) (IV_map.getDrawable().getIntrinsicWidth()) * x) - UsefulScript.dpToPx(10);
        pinY = (int) ((float) IV_map.getHeight() / (float) (IV_map.getDrawable().getIntrinsicHeight()) * y) - UsefulScript.dpToPx(20);

        // The pivot is the marker's bottom-centre tip, so scaling through setTransform keeps the
        // tip on the map point.
        setPivotX(UsefulScript.dpToPx(10));
        setPivotY(UsefulScript.dpToPx(20));

        setTranslationX(pinX);
        setTranslationY(pinY);
    }

    /**
     * Stores the factor and applies it on both axes about the pivot that setPin set.
     */
    public void setTransform(float scale) {
        this.scale = scale;

        setScaleX(scale);
        setScaleY(scale);
    }
}
