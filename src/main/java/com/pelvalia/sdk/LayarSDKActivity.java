/*
 * Hosts the SDK fragment and builds the options menu from the fragment's items followed by the
 * client's. At creation it takes the client registered through LayarSDK, if any, otherwise a
 * default client that does nothing. The fragment then opens the layer named in the intent, or scan
 * mode. On devices without a hardware menu key, a custom menu button is added; it is shown only
 * while the menu has visible items, and tapping it opens the menu as a dialog and posts a
 * scan-paused event.
 */
package com.pelvalia.sdk;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.pelvalia.player.AppConfig;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.R;
import com.pelvalia.player.event.ScanPausedEvent;
import com.pelvalia.player.ui.CustomMenuDialog;
import com.pelvalia.ui.menu.CustomMenu;

/**
 * {@link FragmentActivity} which can start the Layar SDK using a
 * {@link LayarSDKFragment}. It opens the Layer named in the intent, or the
 * scan mode if there is none.
 *
 */
public final class LayarSDKActivity extends FragmentActivity {

    public static final String EXTRA_LAYER = "layer";

    /**
     * Registered on the event bus at the end of onCreate and unregistered in onDestroy.
     */
    private Object busListener = new ActivityEventHandler(this);

    private LayarSDKFragment fragment;
    private LayarSDKClient client = new LayarSDKClient();
    private Menu menu;

    final void updateCustomMenuButton() {
        // The button exists only if onCreate inflated the custom button layout, so on devices with
        // a menu key this method does nothing.
        final View customMenuButton = findViewById(R.id.custom_menu_button);
        if (customMenuButton != null) {
            if (menu == null) {
                menu = new CustomMenu(getBaseContext());
            }
            // onPrepareOptionsMenu clears the menu and refills it, so this is true only when the
            // fragment or the client added a visible item.
            if (this.onPrepareOptionsMenu(menu)) {
                customMenuButton.setVisibility(View.VISIBLE);
            } else {
                customMenuButton.setVisibility(View.GONE);
            }
        }
    }

    public void customMenuToggle(View view) {
        if (menu == null) {
            menu = new CustomMenu(getBaseContext());
            this.onCreateOptionsMenu(menu);
        }
        // Rebuilds the menu, even one just created, so the dialog shows the current items.
        this.onPrepareOptionsMenu(menu);

        final CustomMenuDialog customMenuDialog = new CustomMenuDialog(this, menu);
        customMenuDialog.setOnDismissListener(new MenuDismissListener(this, customMenuDialog));
        customMenuDialog.show();
        // Scanning is paused while the dialog is open. The dismiss listener gets both this
        // activity and the dialog.
        EventBus.getInstance().post(new ScanPausedEvent());
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to handle the back press. It must already have been
        // found in onCreate.
        if (!fragment.onBackPressed()) {
            // If the fragment did not handle the back press, it is up to us:
            super.onBackPressed();
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws before any layout is set if LayarSDK.initialize has not been called.
        if (!AppConfig.getInstance().isInitialized()) {
            throw new RuntimeException("Layar SDK is not initialized yet. Make sure you call LayerSDK.initialize()");
        }

        setContentView(R.layout.layar_sdk_activity);

        if (LayarSDK.sdkClient != null) {
            // The static reference is cleared here so a later activity does not reuse this client.
            // If none was registered, the default client stays.
            client = LayarSDK.sdkClient;
            // Clear the static reference, ensuring it's not used for another activity.
            LayarSDK.sdkClient = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            boolean hasHardwareMenuButton = ViewConfiguration.get(this).hasPermanentMenuKey();

            if (!hasHardwareMenuButton) {
                // Only show the specialised layout if necessary.
                final FrameLayout layarSdkLayout = (FrameLayout) findViewById(R.id.layar_sdk_layout);
                // Puts the custom menu button into the SDK layout's frame. updateCustomMenuButton
                // looks for it there.
                getLayoutInflater().inflate(R.layout.layar_view_custom_menu_button, layarSdkLayout);
            }
        }

        fragment = (LayarSDKFragment) getSupportFragmentManager().findFragmentById(R.id.layar_sdk_fragment);
        // Hands the client to the fragment before a layer or scan mode is opened.
        fragment.setSdkClient(client);

        if (getIntent().hasExtra(EXTRA_LAYER)) {
            fragment.openLayer(getIntent().getStringExtra(EXTRA_LAYER));
        } else {
            fragment.openScanMode();
        }

        updateCustomMenuButton();

        EventBus.getInstance().register(busListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        fragment.onCreateOptionsMenu(menu, getMenuInflater());
        client.onCreateOptionsMenu(menu);
        return menu.hasVisibleItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(busListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment gets the first chance to handle the item, and the client is asked only if
        // the fragment did not.
        if (fragment.onOptionsItemSelected(item)) {
            return true;
        } else {
            return client.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps repeated prepares from adding the same items twice.
        menu.clear();
        fragment.onCreateOptionsMenu(menu, getMenuInflater());
        client.onCreateOptionsMenu(menu);
        return menu.hasVisibleItems();
    }
}
