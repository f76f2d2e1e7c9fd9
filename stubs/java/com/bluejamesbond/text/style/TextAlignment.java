// Stand-in for textjustify-android (com.bluejamesbond.text), which cannot be had.
package com.bluejamesbond.text.style;

public enum TextAlignment {
    JUSTIFIED
}
