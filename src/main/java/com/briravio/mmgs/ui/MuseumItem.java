/*
 * Shows a picture and a caption whose text and size follow two integer settings in the app-wide
 * "Setting" preferences. Once the children exist, setDefault finds the image and caption,
 * registers this view for preference changes and applies both settings once. Later changes reach
 * the same handler.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class MuseumItem extends LinearLayout implements SharedPreferences.OnSharedPreferenceChangeListener {

  public String eng = "";
  public String cht = "";
  public String chn = "";
  public TextView s_TextView;
  public ImageView s_ImageView;
  public int small =14 ,middle =16,large =18;

  public MuseumItem(Context context) {
    this(context, null);
  }

  public MuseumItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Needs child 0 to be an ImageView and child 1 a FrameLayout whose second child is a TextView.
   * Otherwise the casts throw. Set eng, cht and chn before calling, since they are read right
   * away.
   */
  public void setDefault(Context context) {
    s_ImageView = (ImageView) this.getChildAt(0);
    s_TextView = (TextView) ((FrameLayout) this.getChildAt(1)).getChildAt(1);
    SharedPreferences s_Preference = context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
    s_Preference.registerOnSharedPreferenceChangeListener(this);
    // Applies the current values now, because the listener only fires on later changes.
    onSharedPreferenceChanged(s_Preference, "Language");
    onSharedPreferenceChanged(s_Preference, "FontSize");
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences pre, String key) {
    // Before setDefault runs, s_TextView is null and this branch is skipped. For example, a stored
    // value of 1 shows cht. Values outside 0 to 2 leave the text as it is.
    if (key.equals("Language") && s_TextView != null) {
      switch (pre.getInt(key, 0)) {
        case 0:
          s_TextView.setText(eng);
          break;
        case 1:
          s_TextView.setText(cht);
          break;
        case 2:
          s_TextView.setText(chn);
          break;
      }
      // Copies whatever text is now shown, so the description matches the visible caption.
      setContentDescription(s_TextView.getText());
    }
    if (key.equals("FontSize")) {
      // Maps 0, 1 and 2 to 14, 16 and 18 dip. Other values keep the current size.
      switch (pre.getInt(key, 0)) {
        case 0:
          s_TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP , small);
          break;
        case 1:
          s_TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP , middle);
          break;
        case 2:
          s_TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP , large);
          break;
      }
    }
  }

}
