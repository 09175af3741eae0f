package com.dalbelio.component;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR code scanner screen that HomeWebActivity hands to IntentIntegrator.setCaptureActivity:
 * the library's capture screen under this app's own name, so the manifest can declare it with
 * the app's settings (its orientation is not locked).
 */
public class QRCodeCaptureActivity extends CaptureActivity {
}
