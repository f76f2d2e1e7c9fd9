/*
 * Button whose label, font and size follow the int values "Language" and "FontSize" in the
 * "Setting" SharedPreferences. The constructor loads the two typefaces from AppHelper. Callers
 * fill eng, cht and chn, either directly or through setLanguageText, then call setDefault.
 * setDefault registers the button as a listener and applies both current values, so later changes
 * to either key restyle it at once.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.briravio.mmgs.revamp.helper.AppHelper;

public final class myButton extends Button implements OnSharedPreferenceChangeListener {
	
	private Typeface zh;
	private Typeface en;

	public String eng = "";
	public String cht = "";
	public String chn = "";
	
	public boolean fixSize = false;

	public int small = 14;
	public int middle = 16;
	public int large = 18;
	
	private Context context;
	
	public myButton(Context context, AttributeSet attrs) {
		super(context, attrs); 
		this.context = context;

		// In the layout editor AppHelper is not called, so en and zh stay null.
		if(!isInEditMode()){
			// Load the shared typefaces
			zh = AppHelper.getInstance(context).getZhTypeface();
			en = AppHelper.getInstance(context).getEnTypeface();
		}
	}
	
	/**
	 * array needs at least three entries. This re-applies the current language and size right away
	 * but does not register the listener; setDefault does that.
	 */
	public void setLanguageText(String[] array){
		eng = array[0];
		cht = array[1];
		chn = array[2];
		if(context != null) {
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
			onSharedPreferenceChanged(sharedPreferences, "Language");
			onSharedPreferenceChanged(sharedPreferences, "FontSize");
        }
	}

	/**
	 * Returns whatever label the last Language pass applied.
	 */
	public String getCurrentLanguageText(){
        return getText().toString();
    }

    public myButton(Context context) {
	    this(context, null);
    }
	
	// Set the default values.
    public void setDefault(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("Setting",Context.MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

    	onSharedPreferenceChanged(sharedPreferences, "Language");
    	onSharedPreferenceChanged(sharedPreferences, "FontSize");
    }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Language 0 shows eng, 1 cht and 2 chn. Any other value leaves the text unchanged but
		// still runs the typeface and description steps.
		if(key.equals("Language")){
        	switch(sharedPreferences.getInt(key, 0)){
        		case 0:
        			this.setText(eng);
        			break;
        		case 1:
        			this.setText(cht);
        			break;
        		case 2:
        			this.setText(chn);
        			break;
        	}
			// Value 0 picks en and every other value picks zh. The bold style of the current
			// typeface is kept across the swap.
			this.setTypeface(sharedPreferences.getInt(key, 0) == 0 ? en : zh
					, this.getTypeface().isBold() ? Typeface.BOLD : Typeface.NORMAL);
			// Copies the shown label so accessibility reads the same language.
			this.setContentDescription(this.getText());
        }
        
        // FontSize 0, 1 and 2 map to small, middle and large dp, which are 14, 16 and 18 unless
        // changed. For example, a value of 1 gives 16 dp. fixSize true skips sizing, and other
        // values leave the size as it is.
        if(key.equals("FontSize") && !fixSize){
        	switch(sharedPreferences.getInt(key, 0)){
    			case 0:
    				this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, small);
    				break;
    			case 1:
    				this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, middle);
    				break;
    			case 2:
    				this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, large);
    				break;
    		}
        }
	}
}
