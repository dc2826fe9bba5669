/*
 * Shows a list dialog with one row per action and runs the tapped action through the player. The
 * title comes from the POI when there is one, otherwise from the layer. Labels are built in the
 * same order as the actions array, so a row's position is also the action's index.
 */
package com.pelvalia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ArPlayer;

/**
 * Lists actions of a layer or POI by label; the chosen one runs through the player.
 */
public class ActionsDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private final Layer20 layer;
    private final POI poi;
    /**
     * Rows are built from this array and indexed by it, so its order sets the list order.
     */
    private final Action[] actions;
    private final ArPlayer player;

    public ActionsDialog(Layer20 layer, POI poi, Action[] actions, ArPlayer player) {
        this.layer = layer;
        this.poi = poi;
        this.actions = actions;
        this.player = player;
    }

    public void show(FragmentManager manager) {
        // The fragment is added under the tag "actions".
        show(manager, "actions");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] labels = new String[actions.length];
        for (int i = 0; i < actions.length; i++) {
            // If an action has no label, its row shows the action's URI.
            labels[i] = actions[i].getLabel() != null ? actions[i].getLabel() : actions[i].getUri();
        }
        // When poi is null, the layer must be non-null because its title is used instead.
        return new AlertDialog.Builder(getActivity())
                .setTitle(poi != null ? poi.title : layer.getTitle())
                .setItems(labels, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Here which is the position of the tapped row, so it picks the action that row was built
        // from.
        player.executeAction(layer, poi, actions[which]);
    }
}
