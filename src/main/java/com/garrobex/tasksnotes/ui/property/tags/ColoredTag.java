package com.garrobex.tasksnotes.ui.property.tags;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.garrobex.tasksnotes.ui.util.TagColors;
import com.garrobex.tasksnotes.ui.util.TaskNotesUtils;
import com.garrobex.widget.tags.TagBase;

/**
 * Extends {@link TagBase} for the app using colored tags.
 */
public class ColoredTag extends TagBase {

    /**
     * The whole width by height bitmap is filled with one color that TagColors derives from the
     * label.
     */
    @Override
    protected Bitmap createTagBackground(final int width, final int height) {
        // create the tag
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        final String label = getLabel();

        //create the color based on the label text
        final int color = TagColors.getColorForName(getContext(), label, 0);

        //construct the paint object with the actual colour
        final Paint paint = new Paint();
        paint.setColor(color);

        //draw the colour for the tag background
        canvas.drawRect(0.0F, 0.0F, width, height, paint);

        return bitmap;
    }

    @Override
    protected boolean isValid() {
        // Colored Tags cannot contain the tag separator in the name.
        return !getLabel().contains(TaskNotesUtils.SEPARATOR) && super.isValid();
    }
}
