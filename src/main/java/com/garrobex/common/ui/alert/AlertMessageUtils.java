/*
 * Turns AlertMessage values into AlertView widgets and serializes messages to Base64 strings for
 * storage. buildAlert maps the message style to an AlertStyle, uses the message icon or a fallback
 * drawable, and attaches an intent listener only when the message carries an intent. marshallAll
 * skips the types listed in nonPersistentTypes, writes each remaining message through a Parcel,
 * and gathers the non-null Base64 results into a set, so messages with identical encodings end up
 * as one entry.
 */
package com.garrobex.common.ui.alert;

import android.content.Context;
import android.os.Parcel;
import android.util.Base64;

import com.garrobex.alert.AlertMessage;
import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.R;
import com.garrobex.common.ui.alert2.IntentAlertListener;
import com.garrobex.widget.alertview.AlertStyle;
import com.garrobex.widget.alertview.AlertView;
import com.garrobex.widget.alertview.PredefinedAlert;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AlertMessageUtils {

  /**
   * Messages of these types are never turned into strings by marshallAll.
   */
  private static final HashSet<AlertMessage.Type> nonPersistentTypes = new HashSet<>(
      Arrays.asList(
          AlertMessage.Type.FILTER,
          AlertMessage.Type.SEARCH,
          AlertMessage.Type.REMOTE_SEARCH_NO_NETWORK,
          AlertMessage.Type.UNSPECIFIED
      )
  );

  public static AlertView buildAlert(final Context context, final AlertMessage message) {

    final PredefinedAlert.Builder builder = new PredefinedAlert.Builder()
        .setStyle(alertTypeOf(message))
        .setMessage(message.getMessage())
        .withCloseButton()
        .setCloseText(context.getApplicationContext().getString(R.string.commonui_close));

    // Icon ids of zero or below count as unset and fall back to the white alert drawable.
    if (message.getIconId() > 0) {
      builder.setIcon(message.getIconId());
    } else {
      builder.setIcon(R.drawable.ic_alert_white);
    }

    if(message.getIntent() != null) {
      // The listener is given the application context, not the context passed in.
      return builder.setListener(new IntentAlertListener(message.getIntent(), context.getApplicationContext())).build();
    }

    return builder.build();
  }

  private static AlertStyle alertTypeOf(final AlertMessage message) {
    return toPredefinedAlert(message.getStyle());
  }

  public static AlertStyle toPredefinedAlert(final AlertMessage.Style type) {
    // Any other style maps to DEFAULT; a null style makes the switch throw NullPointerException.
    switch (type) {
      case CONFIRMATION:
        return AlertStyle.CONFIRMATION;
      case HIGH_PRIORITY:
        return AlertStyle.HIGH_PRIORITY;
      case COACH_MARK:
        return AlertStyle.COACH_MARK;
      case ATTENTION:
        return AlertStyle.ATTENTION;
      default:
        return AlertStyle.DEFAULT;
    }
  }

  /**
   * Returns null for a null message or when parceling fails; the failure is logged with the
   * exception message only.
   */
  private static String marshall(final AlertMessage message) {
    if (message != null) {
      try {
        final Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(message, 0);
        // The bytes are taken out before recycle returns the parcel to its pool.
        final byte[] bytes = parcel.marshall();
        parcel.recycle();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
      } catch (Exception e) {
        Logger.warn(Logger.TAG, "Unable to marshall AlertMessage (%s)", e.getMessage());
      }
    }
    return null;
  }

  public static Set<String> marshallAll(Collection<AlertMessage> messages) {
    final HashSet<String> marshalledSet = new HashSet<>();

    // isPersistable calls getType on each element, so the collection must hold no null messages.
    for (AlertMessage message : messages) {
      if (isPersistable(message)) {
        final String marshalledMessage = marshall(message);
        if (marshalledMessage != null) {
          marshalledSet.add(marshalledMessage);
        }
      }
    }

    return marshalledSet;
  }

  private static boolean isPersistable(final AlertMessage message) {
    return !nonPersistentTypes.contains(message.getType());
  }
}
