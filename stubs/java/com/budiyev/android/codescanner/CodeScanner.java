// Stand-in for com.budiyev.android.codescanner, which cannot be had: the app only declares
// fields of this type.
package com.budiyev.android.codescanner;

public class CodeScanner {
}
