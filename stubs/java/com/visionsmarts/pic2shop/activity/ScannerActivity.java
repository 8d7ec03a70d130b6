package com.visionsmarts.pic2shop.activity;

import android.app.Activity;

/** Stand-in for a scanner app's scan screen: a plain Activity, so the attendance entry has a screen to open. */
public class ScannerActivity extends Activity {
}
