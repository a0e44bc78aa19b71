/*
 * Edits a text property and falls back to a read-only view when the text is too long. The
 * constructor fills the edit frame with an editable layout and replaces the view frame's contents
 * with a read-only layout. currentText points at whichever of the two TextViews holds the value,
 * so getText and getTextView follow the mode. setText and setMode keep currentText in step with
 * the mode.
 */
package com.garrobex.tasksnotes.ui.property;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.tasksnotes.ui.R;

public class TextPropertyEditView extends BasePropertyView {

  private final EditText editText;
  private final TextView readOnlyText;
  private TextView currentText;
  private static final int MAX_TEXT_LENGTH = 50000;

  public TextPropertyEditView(Context context, AttributeSet attrs) {
    super(context, attrs, 1);

    FrameLayout editFrameLayout = (FrameLayout) findViewById(R.id.property_edit_layout);
    inflate(context, R.layout.tasksnotesui_text_property_edit, editFrameLayout);

    FrameLayout viewFrameLayout = (FrameLayout) findViewById(R.id.property_view_layout);
    // Clearing the frame first leaves only the read-only layout inside it.
    viewFrameLayout.removeAllViews();
    inflate(context, R.layout.tasksnotesui_text_property_view, viewFrameLayout);

    editText = (EditText) findViewById(R.id.property_text);
    if(editText != null) {
      editText.setHint(hintText);
      editText.setTextAppearance(context, mTextAppearance);
    }
    readOnlyText = (TextView) findViewById(R.id.property_text_readonly);
    currentText = editText;

    RelativeLayout iconRelativeLayout = (RelativeLayout)findViewById(R.id.property_icon_layout);
    // The existing params are copied into LinearLayout params so that gravity can be set, which
    // pins the icon to the top.
    LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconRelativeLayout.getLayoutParams());
    iconLayoutParams.gravity = Gravity.TOP;
    iconRelativeLayout.setLayoutParams(iconLayoutParams);

  }

  public String getText() {
    // In read-only mode this returns the shortened display text, ellipsis included, not the full
    // input.
    return currentText.getText().toString();
  }

  public void setText(CharSequence text) {

    // With 50001 characters, the first 50000 are kept and the ellipsis string is appended. Null
    // text takes the else branch.
    if (text != null && text.length() > MAX_TEXT_LENGTH) {
      // Switch to read only
      setMode(0);
      CharSequence textToDisplay = text.subSequence(0,MAX_TEXT_LENGTH) + getResources().getString(R.string.tasksnotesui_ellipsis);
      readOnlyText.setText(textToDisplay);
    } else {
      if (isReadOnly()) {
        // Short text is editable again, so return to the edit field
        currentText = editText;
        // currentText is reset before setMode(1), because the override changes it only for mode 0.
        setMode(1);
      }
      editText.setText(text);
    }
    // Regardless of editing mode, mark the field as changed.
    notifyChanged();
  }

  // Check whether the property is in read only mode
  public boolean isReadOnly() {
    return currentText == readOnlyText;
  }

  public TextView getTextView() {
    return currentText;
  }

  @Override
  public void setMode(int mode) {
    super.setMode(mode);
    // Mode 0 shows the read-only text view
    if(mode == 0) {
      currentText = readOnlyText;
    }
  }
}
