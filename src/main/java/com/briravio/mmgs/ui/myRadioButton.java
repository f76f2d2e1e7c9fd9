/*
 * Radio button that, like the plain button variant, picks a label, typeface and size from the
 * "Language" and "FontSize" values in the "Setting" preferences. Here the labels are parsed as
 * HTML, and the typefaces are loaded in every constructor call, with no editor check. Strings must
 * be set before setDefault, which registers the listener and applies both values.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

import com.briravio.mmgs.revamp.helper.AppHelper;

public final class myRadioButton extends RadioButton implements OnSharedPreferenceChangeListener {
	
	private Typeface zh;
	private Typeface en;
	
	public String eng = "";
	public String cht = "";
	public String chn = "";
	
	public boolean fixSize = false;

	public int small = 14;
	public int middle = 16;
	public int large = 18;
	
	public myRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs); 

		// Load the shared typefaces
		zh = AppHelper.getInstance(context).getZhTypeface();
		en = AppHelper.getInstance(context).getEnTypeface();
	}

    public myRadioButton(Context context) {
	    this(context, null);
    }
	
	// Set the default values.
    public void setDefault(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

    	onSharedPreferenceChanged(sharedPreferences, "Language");
    	onSharedPreferenceChanged(sharedPreferences, "FontSize");
    }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if(key.equals("Language")){
        	switch(sharedPreferences.getInt(key, 0)){
        	case 0:
        		// Markup in eng, cht or chn is rendered. Values outside 0–2 keep the old text.
        		setText(Html.fromHtml(eng));
    			break;
    		case 1:
    			setText(Html.fromHtml(cht));
    			break;
    		case 2:
    			setText(Html.fromHtml(chn));
    			break;
    		}
        	// Value 0 uses en and all other values use zh. Bold is carried over from the current
        	// typeface.
        	setTypeface(sharedPreferences.getInt(key, 0) == 0 ? en : zh
        			, getTypeface().isBold() ? Typeface.BOLD : Typeface.NORMAL);

        	setContentDescription(getText());
        }
        
        // With fixSize false, 0, 1 and 2 give small, middle and large dp. For example, a value of
        // 2 gives 18 dp.
        if(key.equals("FontSize") && !fixSize){
        	switch(sharedPreferences.getInt(key, 0)){
    			case 0:
    				setTextSize(TypedValue.COMPLEX_UNIT_DIP, small);
    				break;
    			case 1:
    				setTextSize(TypedValue.COMPLEX_UNIT_DIP, middle);
    				break;
    			case 2:
    				setTextSize(TypedValue.COMPLEX_UNIT_DIP, large);
    				break;
    		}
        }
	}
}
