/*
 * Exposes QRCodeScanner under this outdoor-package class name without adding any behaviour.
 */
package com.briravio.mmgs.outdoor;

import com.briravio.mmgs.revamp.QRCodeScanner;

public class BarcodeCaptureActivity2 extends QRCodeScanner {
}
