package toolbardecor;

import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * Reaches the parts of a platform or support toolbar that the toolbar keeps to itself.
 */
public class ToolbarDecorator {

    private final ViewGroup toolbar;

    public ToolbarDecorator(final ViewGroup toolbar, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        this.toolbar = toolbar;
    }

    /**
     * The image button showing the toolbar's navigation icon, or null while there is none.
     */
    public View getNavigationButton() {
        final Drawable icon = toolbar instanceof android.support.v7.widget.Toolbar
                ? ((android.support.v7.widget.Toolbar) toolbar).getNavigationIcon()
                : ((android.widget.Toolbar) toolbar).getNavigationIcon();
        for (int i = 0; icon != null && i < toolbar.getChildCount(); i++) {
            final View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == icon) {
                return child;
            }
        }
        return null;
    }
}
