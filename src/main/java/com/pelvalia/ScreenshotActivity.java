/*
 * Shows the screenshot file named by the intent's path extra. When the share button is tapped, it
 * offers the file to other apps as a JPEG through a chooser.
 */
package com.pelvalia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.R;

import java.io.File;

/**
 * Shows a saved screenshot ("path") and shares it as a JPEG, with the layer's title ("layer") as
 * subject. The file is shared through the app's FileProvider ({package}.layar.screenshots).
 */
public class ScreenshotActivity extends Activity implements View.OnClickListener {

    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layar_activity_screenshot);
        path = getIntent().getStringExtra("path");
        ((ImageView) findViewById(R.id.screenshot_imageview)).setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        // The authority must match a FileProvider declared for this package, and the file must lie
        // under one of its configured paths, or getUriForFile throws.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".layar.screenshots", new File(path)));
        Layer20 layer = getIntent().getParcelableExtra("layer");
        // Without a layer extra, the share carries no subject.
        if (layer != null) {
            share.putExtra(Intent.EXTRA_SUBJECT, layer.getTitle());
        }
        // Lets the receiving app read the content Uri, which it could not open otherwise.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }
}
