package slides;

import com.garrobex.tasks.R;

/**
 * The view ids that Slideshow fills in each slide.
 */
public final class SlideshowIds {
    public static final int background = R.id.background;
    public static final int image = R.id.image;
    public static final int title = R.id.title;
    public static final int subtitle = R.id.subtitle;

    private SlideshowIds() {
    }
}
