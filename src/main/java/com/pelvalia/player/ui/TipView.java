/*
 * Shows a tip made of a title, an optional hint line and an image, and makes the whole view
 * visible when it does. showNothingFound picks one of the nothing-found tips from a running count
 * and the app mode. A tip without an icon instead shows a half-size copy of the camera image,
 * turned a quarter-turn when camera rotation is set. The child views are looked up in
 * onFinishInflate, and showTip needs them to be set before it runs.
 */
package com.pelvalia.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalia.player.AppConfig;
import com.pelvalia.player.PlayerMode;
import com.pelvalia.player.R;

public class TipView extends LinearLayout {

    private TextView textView;
    private TextView titleView;
    private ImageView imageView;
    private TipType tip = TipType.NOTHING_FOUND_1;
    /**
     * Counts nothing-found calls made outside SDK mode. Nothing in this class resets it, so after
     * two calls every later call shows the third tip.
     */
    private int nothingFoundCount = 0;
    private String cameraImagePath;
    private boolean cameraRotation;

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Adds the tip layout's children to this view. The other two constructors add none.
        inflate(context, R.layout.layar_tip_view, this);
    }

    public TipView(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    public TipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void showTip(TipType tip) {
        this.tip = tip;
        titleView.setText(this.tip.titleResId);
        // Each pickHintResId call draws a new pick, so the hint checked here and the hint set on
        // the next line can differ. Only the zero check matters here.
        if (this.tip.pickHintResId() != 0) {
            textView.setText(this.tip.pickHintResId());
        } else {
            textView.setText("");
        }

        if ("".equals(textView.getText())) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
        }

        // If no camera image path is set, or its file is missing or cannot be decoded, the image
        // view keeps whatever it showed before.
        if (this.tip.iconResId == 0) {
            Bitmap source = (cameraImagePath != null) ? BitmapFactory.decodeFile(cameraImagePath) : null;
            if (source != null) {
                Matrix matrix = new Matrix();
                // Halves both sides and, if rotation is set, turns the image by 90 degrees. For
                // example, a 1280x720 image becomes 640x360, then 360x640.
                matrix.postScale(0.5f, 0.5f);
                if (cameraRotation) {
                    matrix.postRotate(90);
                }

                // Builds a new filtered bitmap from the whole source with the scale and rotation
                // applied.
                Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

                imageView.setImageBitmap(rotated);
            }
        } else {
            imageView.setImageResource(this.tip.iconResId);
        }
        // Shows the view even when no camera image could be loaded and the image view still holds
        // an earlier picture.
        setVisibility(VISIBLE);
    }

    public void showNothingFound() {
        if (AppConfig.getInstance().getAppMode() == PlayerMode.SDK) {
            showTip(TipType.NOTHING_FOUND_SDK);
        } else {
            // The count is read before it goes up: the first call sees 0 and shows the first tip,
            // the second sees 1 and shows the second, and every later call shows the third. SDK
            // mode neither reads nor advances the count.
            switch (this.nothingFoundCount++) {
                case 0:
                    showTip(TipType.NOTHING_FOUND_1);
                    break;
                case 1:
                    showTip(TipType.NOTHING_FOUND_2);
                    break;
                default:
                    showTip(TipType.NOTHING_FOUND_3);
                    break;
            }
        }
    }

    public void showPointBackAtPage() {
        showTip(TipType.POINT_BACK_AT_PAGE);
    }

    public void hide() {
        setVisibility(GONE);

    }

    /**
     * Looks only at this view's own visibility, unlike the framework's check, which also looks at
     * its ancestors. So this stays true even while a parent is hidden.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.tip_title);
        textView = (TextView) findViewById(R.id.tip_text);
        imageView = (ImageView) findViewById(R.id.tip_image);
    }

    /**
     * Only affects tips shown after this call. A tip already on screen keeps its image.
     */
    public void setCameraImagePath(String cameraImagePath) {
        this.cameraImagePath = cameraImagePath;
    }

    public void setCameraRotation(boolean cameraRotation) {
        this.cameraRotation = cameraRotation;
    }

}
