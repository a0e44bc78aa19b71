package com.garrobex.common.ui.delegate;

import android.app.Fragment;

/**
 * A fragment that talks to its parent through a type: the parent fragment when it has that type,
 * else the activity.
 *
 * @param <P> the type the parent implements
 */
public abstract class TypedParentFragment<P> extends Fragment {

    private final Class<P> parentType;

    protected TypedParentFragment(final Class<P> parentType) {
        this.parentType = parentType;
    }

    /**
     * @return the parent fragment or the activity as a P, or null when neither is one
     */
    public P getTypedParent() {
        if (parentType.isInstance(getParentFragment())) {
            return parentType.cast(getParentFragment());
        }
        return parentType.isInstance(getActivity()) ? parentType.cast(getActivity()) : null;
    }
}
