/*
 * Holds the toolbar's formatting state: style and list options packed as bits in one int, the text
 * color, the color shown on the picker button, and a font size. The toolbar copies it with copy or
 * copyFrom and uses equals to decide whether a pushed state differs from its own. A Parcel stores
 * three ints, and the font size is left out.
 */
package com.garrobex.common.ui.richtextformattoolbar;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrobex.common.log.Logger;

/**
 * Stores the state of the RichTextFormatToolbar, implements Parcelable interface to allow save and restore state.
 */
public class RTFToolbarStateModel implements Parcelable, Cloneable {
  /**
   * Bit values: 1 bold, 2 italic, 4 underline, 8 unordered list, 16 ordered list, 128 checkbox
   * list, matching the toolbar's click cases; bold plus underline gives 5.
   */
  private int flags = 0;
  private int textColor = Color.BLACK;
  /**
   * The color last shown on the toolbar's color button after the adapter's mapping; only the
   * toolbar sets it, through the package-private setter.
   */
  private int pickerColor = Color.BLACK;
  private RichTextFormatToolbar.FontSize fontSize = RichTextFormatToolbar.FontSize.Normal;

  @Override
  public Object clone() {
    return copy();
  }

  public RTFToolbarStateModel() {
  }

  private RTFToolbarStateModel(Parcel in) {
    // The font size is not parceled; it always starts as Normal.
    flags = in.readInt();
    // Read order must match writeToParcel: flags, then text color, then picker color.
    textColor = in.readInt();
    pickerColor = in.readInt();
    fontSize = RichTextFormatToolbar.FontSize.Normal;
  }

  public boolean isBold() {
    return hasFlag(1);
  }

  public void setBold(boolean value) {
    setFlag(value, 1);
  }

  public boolean isItalic() {
    return hasFlag(2);
  }

  public void setItalic(boolean value) {
    setFlag(value, 2);
  }

  public boolean isUnderline() {
    return hasFlag(4);
  }

  public void setUnderline(boolean value) {
    setFlag(value, 4);
  }

  public boolean isUnorderedList() {
    return hasFlag(8);
  }

  public void setUnorderedList(boolean value) {
    setFlag(value, 8);
  }

  public boolean isOrderedList() {
    return hasFlag(16);
  }

  public void setOrderedList(boolean value) {
    setFlag(value, 16);
  }

  public boolean isCheckboxList() {
    return hasFlag(128);
  }

  public void setCheckboxList(boolean value) {
    setFlag(value, 128);
  }

  public RichTextFormatToolbar.FontSize getFontSize() {
    return fontSize;
  }

  public void setFontSize(RichTextFormatToolbar.FontSize fontSize) {
    this.fontSize = fontSize;
  }

  public int getTextColor() {
    return textColor;
  }

  public void setTextColor(int color) {
    textColor = color;
  }

  /**
   * A null argument is ignored; otherwise all four fields are overwritten, so the receiving
   * instance keeps its identity while taking the other model's values.
   */
  public void copyFrom(RTFToolbarStateModel state) {
    if (state != null) {
      flags = state.flags;
      fontSize = state.fontSize;
      textColor = state.textColor;
      pickerColor = state.pickerColor;
    }
  }

  @Override
  public boolean equals(Object obj) {
    return (obj instanceof RTFToolbarStateModel) ?
        ((flags == ((RTFToolbarStateModel) obj).flags) && (fontSize == ((RTFToolbarStateModel) obj).fontSize)
            && (textColor == ((RTFToolbarStateModel) obj).textColor) && (pickerColor == ((RTFToolbarStateModel) obj).pickerColor)) : false;
  }

  @Override
  public int hashCode() {
    // Flags go in the top byte and the low 24 bits of the text color below them, plus the font
    // ordinal; bold, black and Normal give 0x01000000 + 1. Every input is also compared by equals,
    // so equal models hash equally.
    return ((flags << 24) | (textColor & 0x00FFFFFF)) + fontSize.ordinal();
  }


  public RTFToolbarStateModel copy() {
    RTFToolbarStateModel model = null;
    try {
      // Because the class implements Cloneable, Object.clone copies each field; they are
      // primitives or an enum, so the copy shares no mutable state. If clone throws, the error is
      // logged and null is returned.
      model = (RTFToolbarStateModel) super.clone();
    } catch (CloneNotSupportedException e) {
      Logger.e(RTFToolbarStateModel.class.getSimpleName(), "Could not clone the model");
    }
    return model;
  }

  void setPickerColor(int color) {
    pickerColor = color;
  }

  private boolean hasFlag(int flag) {
    // Tests one bit: flags 5 with flag 4 gives 4, which is above 0, so underline is on.
    return (flags & flag) > 0;
  }

  private void setFlag(boolean value, int flag) {
    if (value) {
      flags |= flag;
    } else {
      // The complement clears only this bit: 5 & ~1 leaves 4.
      flags &= (~flag);
    }
  }

  public static final Parcelable.Creator<RTFToolbarStateModel> CREATOR = new Parcelable.Creator<RTFToolbarStateModel>() {
    @Override
    public RTFToolbarStateModel createFromParcel(Parcel parcel) {
      return new RTFToolbarStateModel(parcel);
    }

    @Override
    public RTFToolbarStateModel[] newArray(int size) {
      return new RTFToolbarStateModel[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // The write order is the read order used by the private Parcel constructor.
    parcel.writeInt(flags);
    parcel.writeInt(textColor);
    parcel.writeInt(pickerColor);
  }
}
