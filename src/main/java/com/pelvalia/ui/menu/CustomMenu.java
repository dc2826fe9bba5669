/*
 * Keeps menu items in a list sorted by order, so getItem(index) walks them as a menu shows them,
 * and offers group-wide changes over that list. Every stored item is a CustomMenuItem made by the
 * four-argument add, which the shorter add overloads all reach. performIdentifierAction finds an
 * item by id and runs its click listener. Sub-menu calls throw, while shortcut, intent-option and
 * close calls do nothing.
 */
package com.pelvalia.ui.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An options menu kept in memory, for devices without a menu key; CustomMenuDialog shows it.
 * Items are kept in order; sub-menus, shortcuts and intent options are not offered.
 */
public class CustomMenu implements Menu {

    private final Context context;
    private final List<CustomMenuItem> items = new ArrayList<CustomMenuItem>();

    public CustomMenu(Context context) {
        this.context = context;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        CustomMenuItem item = new CustomMenuItem(groupId, itemId, order, title);
        // Inserts after every item of equal or lower order, so equal orders keep their adding
        // order: with orders 0, 0, 1, a new order-0 item stops at index 2 and lands before the 1.
        int i = 0;
        while (i < items.size() && items.get(i).getOrder() <= order) i++;
        items.add(i, item);
        return item;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        // Needs a context that can resolve the string resource; the item keeps only the resolved
        // text.
        return add(groupId, itemId, order, context.getString(titleRes));
    }

    @Override
    public MenuItem add(CharSequence title) {
        // Menu.NONE is 0, so these items share group 0, id 0 and order 0, and findItem(0) returns
        // the first of them.
        return add(NONE, NONE, NONE, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return add(NONE, NONE, NONE, titleRes);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public boolean hasVisibleItems() {
        for (CustomMenuItem item : items) {
            if (item.isVisible()) return true;
        }
        return false;
    }

    @Override
    public MenuItem findItem(int id) {
        // Returns the first match in sorted order; with duplicate ids, later items are reached
        // only through getItem.
        for (CustomMenuItem item : items) {
            if (item.getItemId() == id) return item;
        }
        return null;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public void removeItem(int id) {
        // An unknown id gives null, and since the list holds no null, nothing is removed.
        items.remove(findItem(id));
    }

    @Override
    public void removeGroup(int groupId) {
        // Removes through the iterator so the list can shrink during the walk without a
        // ConcurrentModificationException.
        for (Iterator<CustomMenuItem> i = items.iterator(); i.hasNext();) {
            if (i.next().getGroupId() == groupId) i.remove();
        }
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        // The exclusive flag is not stored; only checkable changes.
        for (CustomMenuItem item : items) {
            if (item.getGroupId() == group) item.setCheckable(checkable);
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (CustomMenuItem item : items) {
            if (item.getGroupId() == group) item.setVisible(visible);
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (CustomMenuItem item : items) {
            if (item.getGroupId() == group) item.setEnabled(enabled);
        }
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
            Intent intent, int flags, MenuItem[] outSpecificItems) {
        return 0;
    }

    @Override
    public void close() {
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        // The cast holds because add only stores CustomMenuItem; the result is false when no item
        // has the id, or its listener is absent or declines.
        CustomMenuItem item = (CustomMenuItem) findItem(id);
        return item != null && item.invoke();
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }
}
