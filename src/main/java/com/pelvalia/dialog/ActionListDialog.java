/*
 * Shows the actions of an ActionList in the actions dialog by passing its array to ActionsDialog.
 */
package com.pelvalia.dialog;

import com.pelvalia.data.ActionList;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ArPlayer;

/**
 * ActionsDialog over the actions of an ActionList.
 */
public class ActionListDialog extends ActionsDialog {

    public ActionListDialog(Layer20 layer, POI poi, ActionList actions, ArPlayer player) {
        // The array must not be null, since building the dialog reads its length.
        super(layer, poi, actions.actions, player);
    }
}
