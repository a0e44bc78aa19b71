package com.garrobex.common.ui.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garrobex.common.ui.R;
import com.garrobex.common.ui.util.SizeFormatter;
import com.garrobex.message.service.AttachmentService;
import com.garrobex.message.service.MessageAttachmentValue;

import java.util.List;

/**
 * A ListView that displays attachments.
 */
public class AttachmentListView extends ListView {
    /**
     * Callback an owner registers through setCallBack for attachment clicks and opens.
     */
    public interface AttachmentCallback {
        public void onAttachmentIdClicked(long attachmentId);

        public void onAttachmentOpened(MessageAttachmentValue attachment);
    }

    /**
     * Row limit used when the maxRows attribute is absent. With more attachments than this, the
     * list scrolls inside its parent instead of letting the parent scroll.
     */
    public static final int DEFAULT_MAX_ROWS = 3;

    /** Adapter used to display list. */
    private AttachmentListAdapter mAdapter;

    /** Attachment service set by the owner of this view. */
    private AttachmentService n = null;

    private AttachmentCallback mCallback;

    private boolean mEditable;
    private int mMaxRows;
    private AttachmentController attachmentController;

    public AttachmentListView(Context context) {
        this(context, null);
    }

    public AttachmentListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        // Values come from the view's XML attributes. Editable defaults to false and maxRows
        // defaults to DEFAULT_MAX_ROWS.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AttachmentListViewAttrs);
        try {
            mEditable = a.getBoolean(
                    R.styleable.AttachmentListViewAttrs_editable, false);
            mMaxRows = a.getInteger(
                    R.styleable.AttachmentListViewAttrs_maxRows,
                    DEFAULT_MAX_ROWS);
        } finally {
            // The TypedArray is recycled even if a read throws.
            a.recycle();
        }

        // Single item selection only.
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Decides, for each gesture, whether this list or its scrolling parent gets the touch
        // stream. Every event is consumed after being forwarded to the list.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no adapter, or with no more attachments than mMaxRows, there is nothing to
                // scroll here, so the parent may intercept. For example, 3 attachments with
                // mMaxRows 3 leave scrolling to the parent.
                if ((mAdapter == null)
                        || (mAdapter.getAttachments().size() <= mMaxRows)) {
                    // If there are not more items than can be displayed don't
                    // steal touch events.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // This is the reference point for judging the direction of the first
                            // move.
                            mLastTouchY = event.getY();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            // Direction is judged only until the list claims the gesture. After
                            // that it keeps the gesture until ACTION_UP or ACTION_CANCEL.
                            if (!mIsScrolling) {
                                final float eventY = event.getY();
                                // A smaller y means the finger moved up, which scrolls the content
                                // down, so the direction passed to canScrollList is 1.
                                final boolean movingDown = eventY < mLastTouchY;
                                mLastTouchY = eventY;
                                // If the list is already at its end in that direction, the parent
                                // is allowed to take the gesture.
                                mIsScrolling = canScrollList(movingDown ? 1 : -1);
                                v.getParent()
                                        .requestDisallowInterceptTouchEvent(
                                                mIsScrolling);
                            }
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            // Resets so the next gesture is judged afresh.
                            mIsScrolling = false;
                            v.getParent().requestDisallowInterceptTouchEvent(
                                    false);
                            break;
                        }
                    }
                }

                // Returning true skips ListView's own touch handling, so the event is passed to it
                // here by hand.
                v.onTouchEvent(event);
                return true;
            }

            private float mLastTouchY;
            private boolean mIsScrolling;
        });
    }

    void setEditable(boolean editable) {
        mEditable = editable;
    }

    /**
     * mMaxRows is read on every touch event, so a new limit applies from the next event.
     */
    void setRows(int rows) {
        mMaxRows = rows;
    }

    public boolean isEditable() {
        return mEditable;
    }

    public int getMaxRows() {
        return mMaxRows;
    }

    /**
     * Add a list of attachments to the view.
     * 
     * @param attachments Attachments to add.
     */
    public void addAttachments(List<MessageAttachmentValue> attachments) {
        ensureAdapter();
        mAdapter.addAttachments(attachments);
    }

    /**
     * Add a list of attachment Uris to the view.
     * 
     * @param uris Uris to add.
     */
    public void addUris(List<Uri> uris) {
        ensureAdapter();
        mAdapter.addUris(uris);
    }

    /**
     * Get the list of attachments.
     * 
     * @return The list of attachments. This will be <code>null</code> if the
     *         view has no adapter.
     */
    public List<MessageAttachmentValue> getAttachments() {
        // Returns null rather than an empty list until something has created the adapter.
        return (mAdapter == null) ? null : mAdapter.getAttachments();
    }

    public int getImageScale() {
        // Returns 0 when no adapter exists.
        return (mAdapter == null) ? 0 : mAdapter.imageScale;
    }

    /**
     * Needs an existing adapter. Unlike the add methods, this does not create one.
     */
    public void setImageScale(int imageScale) {
        mAdapter.setImageScale(imageScale);
    }

    /**
     * Does this view currently have attachments.
     * 
     * @return <code>true</code> is this view currently has attachments.
     */
    public boolean hasAttachments() {
        return (mAdapter == null) ? false : mAdapter.hasAttachments();
    }

    /**
     * Needs an existing adapter.
     */
    public int getAttachmentStatus(int index) {
        return mAdapter.getAttachmentStatus(index);

    }

    /**
     * Needs an existing adapter.
     */
    public void resetAttachments() {
        mAdapter.resetAttachments();
    }

    /**
     * Add a single Uri to the view.
     * 
     * @param uri This Uri will be represented as an attachment in the view.
     */
    public void addUri(Uri uri) {
        ensureAdapter();
        mAdapter.addUri(uri);
    }

    /**
     * Clear all attachments from view.
     */
    public void clearAttachments() {
        // Creates an adapter even when there is nothing to clear, so getAttachments returns a list
        // afterwards instead of null.
        ensureAdapter();
        mAdapter.clearAttachments();
    }

    /**
     * Add a single attachment to the view.
     * 
     * @param attachment The attachment to add.
     */
    public void addAttachment(MessageAttachmentValue attachment) {
        ensureAdapter();

        mAdapter.addAttachment(attachment);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only AttachmentListAdapter instances are accepted. Any other adapter is ignored and the
        // current one stays.
        if (adapter instanceof AttachmentListAdapter) {
            super.setAdapter(adapter);
        }
    }

    /**
     * Set the attachment service.
     * 
     * @param s Attachment service to use to interact attachments.
     */
    public void setService(AttachmentService s) {
        n = s;
    }

    /**
     * Get the attachment service currently being used.
     * 
     * @return The currently configured service.
     */
    public AttachmentService getService() {
        return n;
    }

    /**
     * Number of items the view has.
     * 
     * @return The number of attachments.
     */
    public int getAttachmentCount() {
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    /**
     * Refresh the view.
     */
    public void refreshAttachments() {
        if (mAdapter != null) {
            mAdapter.refreshAttachments();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The adapter determines the height of the view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // super.onMeasure runs first, then the height is replaced by the adapter's own
        // measureHeight result.
        final ListAdapter a = getAdapter();
        if (a instanceof AttachmentListAdapter) {
            final AttachmentListAdapter adapter = (AttachmentListAdapter) a;
            setMeasuredDimension(widthMeasureSpec,
                    adapter.measureHeight(widthMeasureSpec,
                            heightMeasureSpec));
        }
    }

    /**
     * Creates the single adapter lazily, on the first call that needs one.
     */
    private void ensureAdapter() {
        if (mAdapter == null) {
            mAdapter = new AttachmentListAdapter(this);
            setAdapter(mAdapter);
        }
    }

    public void addListener(AttachmentObserver listener) {
        ensureAdapter();
        mAdapter.addListener(listener);
    }

    public void removeListener(AttachmentObserver listener) {
        // Creates an adapter if none exists yet.
        ensureAdapter();
        mAdapter.removeListener(listener);
    }

    public void notifyAttachmentsChanged() {
        if (mAdapter != null) {
            mAdapter.notifyAttachmentsChanged();
        }
    }

    /**
     * Get a String array consisting of the summary information for all the
     * attachments, which includes the number of attachments and the total
     * attachment size.
     * 
     * @return contains summary of attachment in the following order: number of
     *         the attachment, size of the attachment
     */
    public String[] getAttachmentSummaryInfo() {
        // Needs an existing adapter. The count is passed twice: once to pick the plural form, and
        // once as the number filled into it.
        return new String[]{
                getResources().getQuantityString(
                        R.plurals.commonui_attachment_count,
                        mAdapter.getCount(), mAdapter.getCount()),
                SizeFormatter.formatSize(getContext(),
                        mAdapter.getTotalSize())
        };
    }

    public void onAttachmentOpened(MessageAttachmentValue attachment) {
    }

    public void onAttachmentIdClicked(long id) {
    }

    public AttachmentController getAttachmentController() {
        return attachmentController;
    }

    public void setAttachmentController(
            AttachmentController attachmentController) {
        this.attachmentController = attachmentController;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable basestate = super.onSaveInstanceState();
        SavedState ss = new SavedState(basestate);
        // Only the controller's attachment URI is saved. It is null when no controller is set.
        ss.attachmentUri = (attachmentController != null ? attachmentController
                .getAttachmentUriForSave() : null);
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be the SavedState produced by onSaveInstanceState; any other Parcelable
        // throws ClassCastException.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        String uriStored = ss.attachmentUri;
        if (attachmentController != null) {
        }

    }

    /**
     * Holds the parent's saved state plus the attachment URI string, which may be null.
     */
    static class SavedState extends BaseSavedState {

        private String attachmentUri;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public String toString() {

            return "AttachmentListView.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " mAttachmentUriForSave=" + attachmentUri + "}";
        }

        /**
         * Parcel uses this to rebuild SavedState.
         */
        @SuppressWarnings("hiding")
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel source) {

                return SavedState.fromParcel(source);
            }

            @Override
            public Object[] newArray(int size) {

                return SavedState.createArray(size);
            }
        };

        private SavedState(Parcel in) {
            super(in);
            // Read after the parent state, matching the write order in writeToParcel.
            attachmentUri = in.readString();

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(attachmentUri);
        }

        public static SavedState fromParcel(Parcel source) {
            return new SavedState(source);
        }

        public static SavedState[] createArray(int size) {
            return new SavedState[size];
        }

    }

    /**
     * Ignored when no adapter exists yet.
     */
    public void setLastAttachmentIdClicked(long mLastAttachmentIdClicked) {
        if (mAdapter != null) {
            mAdapter.setLastAttachmentIdClicked(mLastAttachmentIdClicked);
        }
    }

    public void setCallBack(AttachmentCallback mCallback) {
        this.mCallback = mCallback;
    }
}
