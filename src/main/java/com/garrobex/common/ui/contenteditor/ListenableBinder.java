/*
 * Extends ContentBinder with a start() request and listeners that notifyListeners tells when this
 * binding has synced; BindingGroup treats that call as the end of the work begun by start().
 */
package com.garrobex.common.ui.contenteditor;

import android.view.View;

import java.util.LinkedList;
import java.util.List;

public abstract class ListenableBinder<T extends View> extends ContentBinder<T> {

    public interface ChangeListener {
        void onBindingSynced(ListenableBinder<?> binding);
    }

    private final List<ChangeListener> listeners = new LinkedList<>();

    public ListenableBinder(String key, T view) {
        super(key, view);
    }

    public void addListener(ChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    protected void notifyListeners() {
        for (ChangeListener listener : listeners) {
            listener.onBindingSynced(this);
        }
    }

    public abstract void start();

}
