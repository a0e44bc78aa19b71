/*
 * Fragment that obtains a Delegate from its typed parent, a DelegateProvider, keyed by an int id.
 * The id is a hash of a random UUID made at construction. It is saved under "uuid" and read back
 * in onCreate, so a recreated fragment asks the provider for the same id.
 */
package com.garrobex.common.ui.delegate;

import android.os.Bundle;

import java.util.UUID;

public class DelegateHost<T extends Delegate> extends TypedParentFragment<DelegateHost.DelegateProvider> {
    private int delegateId = -1;

    public DelegateHost() {
        super(DelegateProvider.class);

        //start with a UUID
        delegateId = UUID.randomUUID().hashCode();
    }

    public T getDelegate() {
        Delegate delegate = getTypedParent().createDelegate(delegateId);
        if (delegate == null) {
            throw new NullPointerException("DelegateProvider fails to return a valid Delegate!");
        }

        // The cast is unchecked, so a delegate of the wrong type is only caught where the caller
        // uses it as T.
        return (T) delegate;
    }

    public int getUniqueId() { return delegateId; }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("uuid", delegateId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            delegateId = savedInstanceState.getInt("uuid");
        }
    }

    /**
     * Returns the Delegate for the given identifier.
     */
    public interface DelegateProvider {
        public Delegate createDelegate(int id);
    }
}
