/*
 * Switch whose content description alone follows the "Language" value in the "Setting"
 * preferences. Its shown text and size are never touched here. setDefault registers the listener
 * and applies the current value, so eng, cht and chn must be set first.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public final class mySwitch extends SwitchCompat implements OnSharedPreferenceChangeListener {
	
	public String eng = "";
	public String cht = "";
	public String chn = "";
	
	public mySwitch(Context context, AttributeSet attrs) {
		super(context, attrs); 
	}

    public mySwitch(Context context) {
	    this(context, null);
    }
	
	// Set the default values.
    public void setDefault(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

    	onSharedPreferenceChanged(sharedPreferences, "Language");
    }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// 0, 1 and 2 pick eng, cht and chn. Other values leave the description unchanged.
		if(key.equals("Language")){
        	switch(sharedPreferences.getInt(key, 0)){
        	case 0:
        		setContentDescription(eng);
    			break;
    		case 1:
    			setContentDescription(cht);
    			break;
    		case 2:
    			setContentDescription(chn);
    			break;
    		}
        }
	}
}
