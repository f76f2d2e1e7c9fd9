/*
 * Image view that shows the eng, cht or chn drawable for "Language" values 0, 1 or 2 in the
 * "Setting" preferences. The drawables must be assigned before setDefault, which registers the
 * listener and applies the current value. Any other value leaves the image as it is, and a null
 * drawable clears it.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class myImageView extends AppCompatImageView implements OnSharedPreferenceChangeListener {	
	public Drawable eng, cht, chn;

	public myImageView(Context context) {
		this(context, null);
	}			
		
	public myImageView(Context context, AttributeSet attrs) {
		super(context, attrs); 
	}
	
	// Set the default values.
    public void setDefault(Context context) {
    	SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
    	sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        onSharedPreferenceChanged(sharedPreferences, "Language");
    }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if(key.equals("Language")){
        	switch(sharedPreferences.getInt(key, 0)){
            case 0:
                this.setImageDrawable(eng);
                break;
            case 1:
                this.setImageDrawable(cht);
                break;
            case 2:
                this.setImageDrawable(chn);
                break;
        	}
		}
	}
}
