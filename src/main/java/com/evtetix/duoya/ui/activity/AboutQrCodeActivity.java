package com.evtetix.duoya.ui.activity;

import android.os.Bundle;

import com.evtetix.duoya.R;
import com.evtetix.duoya.ui.activity.base.BaseActivity;

/**
 * About page: the app's QR code; title and text are in the layout.
 */
public class AboutQrCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A static page; the code image lives in the layout.
        setLayout(R.layout.activity_about_qr_code);
    }
}
