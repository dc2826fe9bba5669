/*
 * Stores the state of one menu item for CustomMenu: a fixed id, group and order given at creation,
 * plus a settable title, condensed title, intent, checkable, checked, visible and enabled flags,
 * and a click listener. Setters return the item itself so calls chain, and CustomMenu runs the
 * listener through invoke. Icon, shortcut, action-view and action-provider calls keep nothing, and
 * their getters return null, 0 or false.
 */
package com.pelvalia.ui.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * An item of a CustomMenu: id, group, order, title and its visible, enabled and checked states.
 * Icons, shortcuts, action views and sub-menus are not offered.
 */
class CustomMenuItem implements MenuItem {

    /**
     * Final because CustomMenu places the item by order only once, at insertion; a changing order
     * would leave the list unsorted.
     */
    private final int groupId, itemId, order;
    private CharSequence title, titleCondensed;
    private Intent intent;
    /**
     * New items start visible and enabled, and neither checkable nor checked.
     */
    private boolean checkable, checked, visible = true, enabled = true;
    private OnMenuItemClickListener clickListener;

    CustomMenuItem(int groupId, int itemId, int order, CharSequence title) {
        this.groupId = groupId;
        this.itemId = itemId;
        this.order = order;
        this.title = title;
    }

    /**
     * Runs the item's click listener; true if it consumed the click.
     */
    boolean invoke() {
        // With no listener the click counts as not consumed; otherwise the listener's return value
        // decides.
        return clickListener != null && clickListener.onMenuItemClick(this);
    }

    @Override public int getItemId() { return itemId; }
    @Override public int getGroupId() { return groupId; }
    @Override public int getOrder() { return order; }
    @Override public MenuItem setTitle(CharSequence title) { this.title = title; return this; }
    /**
     * No context is held to turn a resource id into text, so only CharSequence titles are
     * accepted.
     */
    @Override public MenuItem setTitle(int title) { throw new UnsupportedOperationException(); }
    @Override public CharSequence getTitle() { return title; }
    @Override public MenuItem setTitleCondensed(CharSequence title) { titleCondensed = title; return this; }
    /**
     * Falls back to the full title until a condensed one is set.
     */
    @Override public CharSequence getTitleCondensed() { return titleCondensed != null ? titleCondensed : title; }
    /**
     * Icons are accepted and dropped, so getIcon stays null.
     */
    @Override public MenuItem setIcon(Drawable icon) { return this; }
    @Override public MenuItem setIcon(int iconRes) { return this; }
    @Override public Drawable getIcon() { return null; }
    @Override public MenuItem setIntent(Intent intent) { this.intent = intent; return this; }
    @Override public Intent getIntent() { return intent; }
    /**
     * Shortcuts are dropped, and both getters report the char 0.
     */
    @Override public MenuItem setShortcut(char numericChar, char alphaChar) { return this; }
    @Override public MenuItem setNumericShortcut(char numericChar) { return this; }
    @Override public char getNumericShortcut() { return 0; }
    @Override public MenuItem setAlphabeticShortcut(char alphaChar) { return this; }
    @Override public char getAlphabeticShortcut() { return 0; }
    /**
     * Checkable and checked are independent here: setChecked works on an item that is not
     * checkable.
     */
    @Override public MenuItem setCheckable(boolean checkable) { this.checkable = checkable; return this; }
    @Override public boolean isCheckable() { return checkable; }
    @Override public MenuItem setChecked(boolean checked) { this.checked = checked; return this; }
    @Override public boolean isChecked() { return checked; }
    @Override public MenuItem setVisible(boolean visible) { this.visible = visible; return this; }
    @Override public boolean isVisible() { return visible; }
    @Override public MenuItem setEnabled(boolean enabled) { this.enabled = enabled; return this; }
    @Override public boolean isEnabled() { return enabled; }
    @Override public boolean hasSubMenu() { return false; }
    @Override public SubMenu getSubMenu() { return null; }
    @Override public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) { clickListener = listener; return this; }
    @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return null; }
    /**
     * Show-as-action flags and action views are ignored; expand and collapse always report false.
     */
    @Override public void setShowAsAction(int actionEnum) { }
    @Override public MenuItem setShowAsActionFlags(int actionEnum) { return this; }
    @Override public MenuItem setActionView(View view) { return this; }
    @Override public MenuItem setActionView(int resId) { return this; }
    @Override public View getActionView() { return null; }
    @Override public MenuItem setActionProvider(ActionProvider actionProvider) { return this; }
    @Override public ActionProvider getActionProvider() { return null; }
    @Override public boolean expandActionView() { return false; }
    @Override public boolean collapseActionView() { return false; }
    @Override public boolean isActionViewExpanded() { return false; }
    @Override public MenuItem setOnActionExpandListener(OnActionExpandListener listener) { return this; }
}
