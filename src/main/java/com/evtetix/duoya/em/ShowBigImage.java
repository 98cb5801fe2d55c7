/*
 * Opens on EmBaseActivity, so the viewer is registered with the activities that logging out
 * closes. Picasso loads the picture asynchronously into the single ImageView.
 */
package com.evtetix.duoya.em;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evtetix.duoya.R;
import com.squareup.picasso.Picasso;

/**
 * Full-screen chat picture: the local file in "uri", else the server copy at "remotepath"; a tap
 * closes it.
 */
public class ShowBigImage extends EmBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);
        ImageView image = (ImageView) findViewById(R.id.image);
        Uri uri = getIntent().getParcelableExtra("uri");
        // When both extras are present, the local Uri wins and remotepath is ignored.
        if (uri != null) {
            Picasso.with(this).load(uri).into(image);
        } else {
            Picasso.with(this).load(getIntent().getStringExtra("remotepath")).into(image);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
