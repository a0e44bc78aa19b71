package com.garrobex.widget.tags;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field that turns typed text into tags. Each tag stands in the text as its label followed
 * by ", " and shows as a chip, so the text after the last tag is the tag being typed. Completions
 * for that text come from the adapter given to setCompletionsAdapter.
 */
public abstract class BaseTags extends FrameLayout {
    private final MultiAutoCompleteTextView textView;
    private final Class<? extends TagBase> tagClass;
    private final Class<?> dataClass;
    private final List<TagBase> tags = new ArrayList<>();
    private TagListener listener;
    private int autoGenerateFlags;
    /**
     * Set while the text is rewritten from the tags, so that the rewrite is not read back as typing.
     */
    private boolean rendering;

    /**
     * @param tagClass  The class of the tags; BaseTags creates them through its no-argument
     *                  constructor.
     * @param dataClass The class of the data that createTagData returns for each tag.
     */
    public BaseTags(final Context context, final AttributeSet attrs,
                    final Class<? extends TagBase> tagClass, final Class<?> dataClass) {
        super(context, attrs);
        this.tagClass = tagClass;
        this.dataClass = dataClass;
        textView = new MultiAutoCompleteTextView(context);
        textView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        // Read only until enableEditMode.
        textView.setFocusable(false);
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!rendering && (autoGenerateFlags & 1) != 0) {
                    readTags(s.toString());
                }
            }
        });
        textView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    onEditingFinished();
                }
            }
        });
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Called when the text field loses focus.
     */
    protected abstract void onEditingFinished();

    /**
     * Returns the data kept for a new tag with the given label, an instance of the data class.
     */
    protected abstract Object createTagData(CharSequence label);

    public TextView getTextView() {
        return textView;
    }

    /**
     * Flag 1: typing the separator turns the text before it into a tag.
     */
    public void setAutoGenerateTagFlags(final int flags) {
        autoGenerateFlags = flags;
    }

    /**
     * With soft focus the text field takes focus without showing the soft keyboard.
     */
    public void setUseSoftFocus(final boolean useSoftFocus) {
        textView.setShowSoftInputOnFocus(!useSoftFocus);
    }

    public void enableEditMode() {
        textView.setFocusableInTouchMode(true);
    }

    public void setOnTagListChanged(final TagListener listener) {
        this.listener = listener;
    }

    public <T extends ListAdapter & Filterable> void setCompletionsAdapter(final T adapter) {
        textView.setAdapter(adapter);
    }

    /**
     * Returns the data of the tags in their order. With flag 1 only valid tags are returned.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getTagValues(final int flags) {
        final List<T> values = new ArrayList<>();
        for (TagBase tag : tags) {
            if ((flags & 1) == 0 || tag.isValid()) {
                values.add((T) tag.data);
            }
        }
        return values;
    }

    /**
     * Removes every tag and the text being typed. The listener is not told.
     */
    public void clear() {
        tags.clear();
        render("");
    }

    /**
     * Adds a tag after the others. The listener is not told.
     */
    public void add(final String label) {
        final String text = textView.getText().toString();
        tags.add(createTag(label));
        render(text.substring(text.lastIndexOf(',') + 1).trim());
    }

    /**
     * Each piece of text followed by a separator is a tag; the last piece is the tag being typed.
     * The text is rewritten, and the listener told, only when the tags change.
     */
    private void readTags(final String text) {
        final String[] pieces = text.split(",", -1);
        final List<String> labels = new ArrayList<>();
        for (int i = 0; i < pieces.length - 1; i++) {
            if (!pieces[i].trim().isEmpty()) {
                labels.add(pieces[i].trim());
            }
        }
        final List<String> oldLabels = new ArrayList<>();
        for (TagBase tag : tags) {
            oldLabels.add(tag.getLabel());
        }
        // Whitespace after the last separator is dropped, so it makes no tag.
        final String typed = pieces[pieces.length - 1].replaceFirst("^\\s+", "");
        if (!labels.equals(oldLabels)
                || pieces[pieces.length - 1].length() - typed.length() > (pieces.length > 1 ? 1 : 0)) {
            final List<TagBase> oldTags = new ArrayList<>(tags);
            tags.clear();
            for (String label : labels) {
                tags.add(createTag(label));
            }
            render(typed);
            notifyListener(oldTags);
        }
    }

    /**
     * Compares the tags position by position.
     */
    private void notifyListener(final List<TagBase> oldTags) {
        if (listener != null) {
            for (int i = 0; i < Math.max(oldTags.size(), tags.size()); i++) {
                if (i >= tags.size()) {
                    listener.tagRemoved(oldTags.get(i).data);
                } else if (i >= oldTags.size()) {
                    listener.tagAdded(tags.get(i).data);
                } else if (!oldTags.get(i).getLabel().equals(tags.get(i).getLabel())) {
                    listener.tagChanged(tags.get(i).data);
                }
            }
        }
    }

    /**
     * The tags and the text being typed outlive the activity's recreation, as a text field's text
     * does; the field itself has no id to be kept by. The listener is not told.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle state = new Bundle();
        state.putParcelable("base_tags.super", super.onSaveInstanceState());
        final ArrayList<String> labels = new ArrayList<>();
        for (TagBase tag : tags) {
            labels.add(tag.getLabel());
        }
        state.putStringArrayList("base_tags.labels", labels);
        final String text = textView.getText().toString();
        state.putString("base_tags.typed", text.substring(text.lastIndexOf(',') + 1).trim());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("base_tags.super"));
        tags.clear();
        for (String label : bundle.getStringArrayList("base_tags.labels")) {
            tags.add(createTag(label));
        }
        render(bundle.getString("base_tags.typed"));
    }

    private TagBase createTag(final String label) {
        try {
            final TagBase tag = tagClass.getDeclaredConstructor().newInstance();
            tag.init(getContext(), label);
            tag.data = dataClass.cast(createTagData(label));
            return tag;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A tag class needs a public no-argument constructor: " + tagClass, e);
        }
    }

    private void render(final String typed) {
        final SpannableStringBuilder text = new SpannableStringBuilder();
        for (TagBase tag : tags) {
            final int start = text.length();
            text.append(tag.getLabel());
            text.setSpan(new ImageSpan(drawChip(tag)), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(", ");
        }
        text.append(typed);
        rendering = true;
        textView.setText(text);
        textView.setSelection(text.length());
        rendering = false;
    }

    /**
     * The label in white over the tag's background.
     */
    private Drawable drawChip(final TagBase tag) {
        final TextPaint paint = new TextPaint(textView.getPaint());
        paint.setColor(Color.WHITE);
        final Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        final int padding = Math.round(paint.getTextSize() / 3);
        final int width = Math.max(1, Math.round(paint.measureText(tag.getLabel())) + 2 * padding);
        final int height = Math.max(1, metrics.descent - metrics.ascent);
        final Bitmap bitmap = tag.createTagBackground(width, height);
        new Canvas(bitmap).drawText(tag.getLabel(), padding, -metrics.ascent, paint);
        final Drawable chip = new BitmapDrawable(getResources(), bitmap);
        chip.setBounds(0, 0, width, height);
        return chip;
    }
}
