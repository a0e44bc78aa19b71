package com.garrobex.tasksnotes.ui.emptyview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.common.ui.search.SearchFragment;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.util.ProfileEntry;
import com.garrobex.tasksnotes.ui.util.ProfileManager;

/**
 * Wraps a content view with an overlay that replaces the content while the data source is empty.
 * The overlay's message depends on the computed state.
 */
public class EmptyStateView {

    /**
     * These are instance constants initialised with constant expressions, so they still count as
     * compile-time constants in the switch statements below.
     */
    protected final int STATE_NOTHING = 0;
    protected final int STATE_EMPTY = 1;
    protected final int STATE_ERROR = 2;
    protected final int STATE_FILTERED = 3;

    private AdapterStateTracker stateTracker;
    private View emptyView;
    private View contentView;
    private TextView messageView;

    private int emptyMessageRes;
    private int errorMessageRes;
    private int filteredMessageRes;

    public EmptyStateView(View view, EmptyDataSource dataSource, SearchFragment searchFilter) {

        // This must run before the tracker is created, because the state callback uses emptyView
        // and contentView.
        wrapContent(view);

        stateTracker = new AdapterStateTracker(dataSource, searchFilter);
        stateTracker.setStateListener(new StateChangeListener() {
            @Override
            public void onStateChanged(final int state) {
                // new Handler() binds to the looper of the thread that reports the change, so that
                // thread must have a looper. The 100 ms delay is applied to every state change.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (state != STATE_NOTHING) {
                            emptyView.setVisibility(View.VISIBLE);
                            contentView.setVisibility(View.GONE);
                            showMessageForState(state);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * Unknown states are ignored. A message must be set for a state before that state is shown,
     * because the stored resource id is used as is.
     */
    public void setStateMessage(int state, int message) {
        switch (state) {
            case STATE_EMPTY:
                emptyMessageRes = message;
                break;
            case STATE_ERROR:
                errorMessageRes = message;
                break;
            case STATE_FILTERED:
                filteredMessageRes = message;
                break;
        }
    }

    /**
     * Moves the content into a new RelativeLayout alongside the empty view. The root is appended
     * as the last child of the old parent with default layout parameters, not at the content's
     * former index.
     */
    private void wrapContent(View content) {
        this.contentView = content;
        RelativeLayout root;

        ViewGroup oldParent = (ViewGroup) contentView.getParent();
        if (oldParent != null) {
            oldParent.removeView(contentView);

            root = new RelativeLayout(oldParent.getContext());
            oldParent.addView(root);
        } else {
            root = new RelativeLayout(contentView.getContext());
        }

        root.addView(contentView);
        emptyView = createEmptyView(root.getContext(), root);
        // The empty view is added after the content, so it is drawn above it.
        root.addView(emptyView);
    }

    protected View createEmptyView(Context context, RelativeLayout parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout emptyView = (LinearLayout) inflater.inflate(R.layout.tasksnotesui_empty_view_root, parent, false);

        // Consumes every touch so input does not fall through the overlay to views beneath it.
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        messageView = (TextView) emptyView.findViewById(R.id.no_content_text_view);
        return emptyView;
    }

    protected void showMessageForState(final int state) {
        // This always posts to the main looper, because ProfileManager throws
        // IllegalThreadStateException on any other thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (messageView != null) {

                    switch (state) {
                        case STATE_EMPTY: {
                            messageView.setText(emptyMessageRes);
                            break;
                        }

                        case STATE_ERROR: {
                            String name = ProfileManager.getInstance().getCurrentProfile().displayName;
                            // The error message resource is formatted with the current profile's
                            // display name as its argument.
                            messageView.setText(messageView.getContext().getString(errorMessageRes, name));
                            break;
                        }

                        case STATE_FILTERED: {
                            messageView.setText(filteredMessageRes);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Recomputes the state on each data change and calls the listener only when the state differs
     * from the last one.
     */
    protected class AdapterStateTracker {
        private EmptyDataSource dataSource;
        private SearchFragment filter;
        private StateChangeListener listener = null;
        /**
         * This starts at 0, which is STATE_NOTHING. A source that is non-empty at its first change
         * therefore produces no callback, and nothing is computed at construction.
         */
        private int currentState;

        public AdapterStateTracker(EmptyDataSource dataSource, SearchFragment filter) {
            this.dataSource = dataSource;
            this.filter = filter;

            this.dataSource.addDataObserver(new DataChangeListener() {
                @Override
                public void onDataChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        public void setStateListener(StateChangeListener listener) {
            this.listener = listener;
        }

        /**
         * Determine the state we should be showing in the view
         */
        private int computeState() {
            int state = STATE_EMPTY;

            if (filter == null || TextUtils.isEmpty(filter.getQuery())) {
                state = STATE_FILTERED;
            } else {
                // ProfileManager.getInstance requires the main looper, so the data source must
                // notify its changes on the main thread.
                ProfileEntry entry = ProfileManager.getInstance().getCurrentProfile();
                if (entry == null || entry.displayName == null) {
                    state = STATE_EMPTY;
                } else {
                    state = STATE_ERROR;
                }
            }

            return state;
        }

        private void notifyDataSetChanged() {
            // Any non-empty source maps to STATE_NOTHING, which hides the overlay.
            int state = STATE_NOTHING;
            if (dataSource.isEmpty()) {
                state = computeState();
            }

            if (currentState != state) {
                currentState = state;
                if (listener != null) {
                    listener.onStateChanged(state);
                }
            }
        }
    }

    public interface EmptyDataSource {

        public boolean isEmpty();

        public void addDataObserver(DataChangeListener listener);
    }

    public interface DataChangeListener {
        public void onDataChanged();
    }

    public interface StateChangeListener {
        public void onStateChanged(int state);
    }
}
