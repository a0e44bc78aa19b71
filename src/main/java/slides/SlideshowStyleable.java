package slides;

import com.garrobex.tasks.R;

/**
 * The Slideshow styleable and its attribute indexes.
 */
public final class SlideshowStyleable {
    public static final int[] Slideshow = R.styleable.Slideshow;
    public static final int Slideshow_layout = R.styleable.Slideshow_layout;
    public static final int Slideshow_background = R.styleable.Slideshow_background;
    public static final int Slideshow_image = R.styleable.Slideshow_image;
    public static final int Slideshow_title = R.styleable.Slideshow_title;
    public static final int Slideshow_subtitle = R.styleable.Slideshow_subtitle;

    private SlideshowStyleable() {
    }
}
