// Stand-in for textjustify-android (com.bluejamesbond.text), which cannot be had:
// justified text on a plain TextView, with the layout settings the app sets.
package com.bluejamesbond.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class DocumentView extends TextView {

    private final LayoutParams documentLayoutParams = new LayoutParams();

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutParams getDocumentLayoutParams() {
        return documentLayoutParams;
    }

    public class LayoutParams {

        public void setTextTypeface(Typeface typeface) {
            setTypeface(typeface);
        }

        public void setLineHeightMultiplier(float multiplier) {
            setLineSpacing(multiplier, 1f);
        }

        public void setTextAlignment(com.bluejamesbond.text.style.TextAlignment alignment) {
            setJustificationMode(alignment == com.bluejamesbond.text.style.TextAlignment.JUSTIFIED
                    ? Layout.JUSTIFICATION_MODE_INTER_WORD : Layout.JUSTIFICATION_MODE_NONE);
        }

        public void setTextSize(int unit, float size) {
            DocumentView.this.setTextSize(unit, size);
        }
    }
}
