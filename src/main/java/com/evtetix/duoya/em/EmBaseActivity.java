package com.evtetix.duoya.em;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evtetix.duoya.MainApplication;

/**
 * Base of the chat screens; registers each one so that logging out closes it too.
 */
public class EmBaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate, or they are not registered and logout leaves them
        // open.
        MainApplication.addActivity(this);
    }
}
