package com.pelvalia.player.geo.ui.biw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalia.controller.ArEventListener;
import com.pelvalia.data.GeoPOI;
import com.pelvalia.data.POI;
import com.pelvalia.data.cache.ImageLoader;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.event.PoiEvent;
import com.pelvalia.player.geo.controller.GeoLayerController;
import com.pelvalia.util.ImageHost;

import java.util.Locale;

/**
 * The brief info window: title, description, distance and image (or the no-image picture) of the
 * selected POI of a geo layer.
 * Tapping it is a click on the POI, which opens it. It hides while nothing is selected and while a screenshot is made.
 */
public class BriefInfoView extends LinearLayout implements ArEventListener, View.OnClickListener {

    /** setMode: a screenshot is being made, or it is done. */
    public static final int MODE_SCREENSHOT = 4, MODE_NORMAL = 5;

    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView distanceView;
    private final ImageView imageView;
    private final ImageLoader imageLoader = new ImageLoader(ImageHost.getInstance());
    private GeoLayerController layerController;
    private POI poi;
    private int mode = MODE_NORMAL;

    public BriefInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.argb(0xcc, 0x20, 0x20, 0x20));
        titleView = addText(Typeface.BOLD);
        descriptionView = addText(Typeface.NORMAL);
        distanceView = addText(Typeface.ITALIC);
        imageView = new ImageView(context);
        addView(imageView);
        setOnClickListener(this);
        setVisibility(GONE);
    }

    private TextView addText(int style) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setTypeface(null, style);
        addView(view);
        return view;
    }

    /**
     * Follows the selection of this controller from now on; null follows none.
     */
    public void setLayerController(GeoLayerController layerController) {
        if (this.layerController != null) {
            this.layerController.getSelection().removeListener(this);
        }
        this.layerController = layerController;
        setSelectedPoi(null, false);
        if (layerController != null) {
            layerController.getSelection().addListener(this);
        }
    }

    /**
     * POIs open through the layer controller, whose host shows any action dialog, so the window
     * needs no fragment manager of its own.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
    }

    public void setMode(int mode) {
        this.mode = mode;
        update();
    }

    @Override
    public void setSelectedPoi(POI poi, boolean fromUser) {
        this.poi = poi;
        if (poi != null) {
            titleView.setText(poi.title);
            descriptionView.setText(poi.description);
            distanceView.setText(poi instanceof GeoPOI ? formatDistance(poi.distance) : null);
            imageLoader.loadOrDefault(poi.imageUrl, imageView, null);
        }
        update();
    }

    private void update() {
        setVisibility(poi != null && mode != MODE_SCREENSHOT ? VISIBLE : GONE);
    }

    /**
     * Metres below a kilometre, else kilometres with one decimal: 850 m, 1.2 km.
     */
    private static String formatDistance(int metres) {
        return metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", metres / 1000f);
    }

    @Override
    public void onClick(View view) {
        if (poi != null && layerController != null) {
            EventBus.getInstance().post(new PoiEvent(poi));
            layerController.openPoi(poi);
        }
    }
}
