/*
 * Justified DocumentView whose text follows the "Language" value and whose size follows "FontSize"
 * in the "Setting" preferences. setDefault turns on justification, registers the listener and
 * applies both values. The three strings are parsed as HTML, and sizing goes through the document
 * layout params rather than a TextView size.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.style.TextAlignment;

public class myJustifiedTextView extends DocumentView implements OnSharedPreferenceChangeListener {	
	
	public String eng = "";
	public String cht = "";
	public String chn = "";
	
	public boolean fixSize = false;

	public int small = 14;
	public int middle = 16;
	public int large = 18;
	
    public myJustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public myJustifiedTextView(Context context) {
        this(context, null);
    }
    
    // Set the default values.
    public void setDefault(Context context) {
    	getDocumentLayoutParams().setTextAlignment(com.bluejamesbond.text.style.TextAlignment.JUSTIFIED);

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
	        		// Html.fromHtml lets the strings carry markup; the default empty strings give
	        		// empty text.
	        		this.setText(Html.fromHtml(eng));
	    			break;
	    		case 1:
	    			this.setText(Html.fromHtml(cht));
	    			break;
	    		case 2:
	    			this.setText(Html.fromHtml(chn));
	    			break;
	    	}
			// Reads the text back after it is set, so the description matches the rendered
			// language.
			this.setContentDescription(this.getText());
        }
        
        // 0, 1 and 2 map to small, middle and large dp (14, 16 and 18 by default). fixSize true,
        // or any other value, leaves the size as it is.
        if(key.equals("FontSize") && !fixSize){
        	switch(sharedPreferences.getInt(key, 0)){
    			case 0:
    				this.getDocumentLayoutParams().setTextSize(TypedValue.COMPLEX_UNIT_DIP, small);
    				break;
    			case 1:
    				this.getDocumentLayoutParams().setTextSize(TypedValue.COMPLEX_UNIT_DIP, middle);
    				break;
    			case 2:
    				this.getDocumentLayoutParams().setTextSize(TypedValue.COMPLEX_UNIT_DIP, large);
    				break;
    		}
        }
	}
}
