package com.pelvalia.player.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelvalia.player.R;

/**
 * Shows the visible items of an options menu as buttons, for devices without a menu key. A chosen
 * item closes the dialog and goes to its click listener, else to the activity's
 * onOptionsItemSelected.
 */
public class CustomMenuDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private final Menu menu;

    public CustomMenuDialog(Activity activity, Menu menu) {
        super(activity, R.style.CustomMenuDialog);
        this.activity = activity;
        this.menu = menu;

        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                Button button = new Button(activity);
                button.setText(item.getTitle());
                button.setEnabled(item.isEnabled());
                button.setTag(item);
                button.setOnClickListener(this);
                list.addView(button);
            }
        }
        setContentView(list);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        MenuItem item = (MenuItem) view.getTag();
        dismiss();
        if (!menu.performIdentifierAction(item.getItemId(), 0)) {
            activity.onOptionsItemSelected(item);
        }
    }
}
