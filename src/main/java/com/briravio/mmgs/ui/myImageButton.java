/*
 * FrameLayout that expects an image at child 0, a text at child 1 and a LinearLayout at child 2.
 * setDefault reads those children, so it must run after they exist. It then registers for the
 * "Setting" preferences and applies the "Language" and "FontSize" values. Language sets the text
 * and content description; FontSize resizes only the text child.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class myImageButton extends FrameLayout implements OnSharedPreferenceChangeListener {
	
	public String eng = "";
	public String cht = "";
	public String chn = "";
	
	public boolean fixSize = false;

	public int small = 14;
	public int middle = 16;
	public int large = 18;
	
	public LinearLayout s_HighLight;
	public ImageView s_ImageView;
	public TextView s_TextView;
	
    public myImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public myImageButton(Context context) {
        this(context, null);
    }
    
    // Set the default values.
    public void setDefault(Context context) {
    	// The instanceof checks let child 0 or 1 be missing or of another type, leaving its field
    	// null. Child 2 is cast without a check: it is null if there is no third child, and a
    	// ClassCastException is thrown if it is not a LinearLayout.
    	if(getChildAt(0) instanceof ImageView) s_ImageView = (ImageView) getChildAt(0);
    	if(getChildAt(1) instanceof TextView) s_TextView = (TextView) getChildAt(1);
    	s_HighLight = (LinearLayout) getChildAt(2);

        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        
        onSharedPreferenceChanged(sharedPreferences, "Language");
        onSharedPreferenceChanged(sharedPreferences, "FontSize");
	}
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	// With a text child, the label follows the language and the description copies it. Without
    	// one, only the description is set from the matching string, so an image-only button is
    	// still announced. Values outside 0–2 change nothing.
    	if(key.equals("Language")){
    		if(s_TextView != null){
	    		switch(sharedPreferences.getInt(key, 0)){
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
	        	this.setContentDescription(s_TextView.getText());
    		} else {
    			switch(sharedPreferences.getInt(key, 0)){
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

        // Sizing needs a text child and fixSize false. 0, 1 and 2 map to small, middle and large
        // dp.
        if(key.equals("FontSize") && !fixSize && s_TextView != null){
        	switch(sharedPreferences.getInt(key, 0)){
    			case 0:
    				s_TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, small);
    				break;
    			case 1:
    				s_TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, middle);
    				break;
    			case 2:
    				s_TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, large);
    				break;
    		}
        }
    }
}
