/*
 * Builds an introduction screen from resource ids that a builder subclass stores in a Bundle,
 * which onCreateView then reads through getArguments(), so the fragment needs those arguments
 * before its view is made. onCreateView stacks the app icon, an optional subtitle, a Slideshow
 * filled from the array resources, and a button bar. It also pads each slide's image by its entry
 * in a dimension array. The subclass supplies the icon, subtitle, skip test and the onFinish exit,
 * and onFinish can be reached from onCreate or either button.
 */
package w2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.tasks.R;
import com.garrobex.ui.slideshow.Slideshow;

import java.util.List;


/**
 * An introduction: the app icon and subtitle over a {@link Slideshow} of the slides that its
 * builder names, with Skip and Next. Next on the last slide, Skip, or {@link #shouldSkipIntro()}
 * when it opens end it through {@link #onFinish()}.
 */
public abstract class BaseIntroFragment extends Fragment {
    /**
     * Keys of the arguments Bundle: each holds a resource id written by a builder setter, and a
     * key never set reads back as 0 from getInt.
     */
    private static final String SLIDE_LAYOUTS = "slide_layouts";
    private static final String SLIDE_IMAGES = "slide_images";
    private static final String SLIDE_TITLES = "slide_titles";
    private static final String SLIDE_SUBTITLES = "slide_subtitles";
    private static final String SLIDE_IMAGE_PADDINGS = "slide_image_paddings";
    /**
     * Holds a theme attribute id, not a colour; the colour is resolved against the theme in
     * onCreateView.
     */
    private static final String PRIMARY_COLOR = "primary_color";

    protected abstract String getSubtitle();

    protected abstract Drawable getAppIcon();

    public abstract boolean shouldSkipIntro();

    /**
     * Called once the introduction has ended.
     */
    public abstract void onFinish();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity that is already leaving (it opened something else) is not ended again.
        if (savedInstanceState == null && !getActivity().isFinishing() && shouldSkipIntro()) {
            onFinish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getContext();
        final Bundle args = getArguments();
        final AccountSelectionView root = new AccountSelectionView(context);

        final ImageView icon = new ImageView(context);
        icon.setImageDrawable(getAppIcon());
        root.addView(icon);
        if (getSubtitle() != null) {
            final TextView subtitle = new TextView(context);
            subtitle.setText(getSubtitle());
            root.addView(subtitle);
        }

        // Read before the slideshow is built so the anonymous subclass can capture the array; with
        // no padding resource it is empty and no image is padded.
        final int[] paddings = getDimensions(context, args.getInt(SLIDE_IMAGE_PADDINGS));
        final Slideshow slideshow = new Slideshow(context, null) {
            {
                resolveInitialResources2(resolveResourceLists(context, args.getInt(SLIDE_LAYOUTS), 0,
                        args.getInt(SLIDE_IMAGES), args.getInt(SLIDE_TITLES), args.getInt(SLIDE_SUBTITLES)));
            }

            @Override
            protected void resolveInitialSlides2(List<View> slideViews, List<Drawable> backgroundDrawables,
                    List<Drawable> imageDrawables, List<String> titleStrings, List<String> subtitleStrings) {
                // Bounded by both sizes: with 4 slides and 2 paddings only the first two images
                // are padded, and a slide without an R.id.image view is left unchanged.
                for (int i = 0; i < slideViews.size() && i < paddings.length; i++) {
                    final View image = slideViews.get(i).findViewById(R.id.image);
                    if (image != null) {
                        image.setPadding(paddings[i], paddings[i], paddings[i], paddings[i]);
                    }
                }
                super.resolveInitialSlides2(slideViews, backgroundDrawables, imageDrawables, titleStrings, subtitleStrings);
            }
        };
        slideshow.setId(R.id.intro_slideshow);
        // Height 0 with weight 1 gives the slideshow all the height left after the icon, subtitle
        // and button bar.
        root.addView(slideshow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        final LinearLayout buttons = new LinearLayout(context);
        final TypedValue primaryColor = new TypedValue();
        // Returns false when the attribute is not in the theme, including an unset id of 0, and
        // the bar then keeps its default background.
        if (context.getTheme().resolveAttribute(args.getInt(PRIMARY_COLOR), primaryColor, true)) {
            buttons.setBackgroundColor(primaryColor.data);
        }
        final Button skip = new Button(context);
        skip.setId(R.id.intro_skip);
        skip.setText(R.string.intro_skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish();
            }
        });
        final Button next = new Button(context);
        next.setId(R.id.intro_next);
        next.setText(R.string.intro_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 slides, Next on slide 1 moves to slide 2; on slide 2, 3 < 3 fails and the
                // introduction ends.
                final int slide = slideshow.getCurrentItem();
                if (slide + 1 < slideshow.getAdapter().getCount()) {
                    slideshow.setCurrentItem(slide + 1);
                } else {
                    onFinish();
                }
            }
        });
        buttons.addView(skip);
        buttons.addView(next);
        root.addView(buttons);
        return root;
    }

    /** The dimensions, in pixels, of an array resource; none for 0. */
    private static int[] getDimensions(Context context, int arrayResId) {
        // 0 is what the arguments give when setSlideImagePaddings was never called.
        if (arrayResId == 0) {
            return new int[0];
        }
        final TypedArray array = context.getResources().obtainTypedArray(arrayResId);
        final int[] dimensions = new int[array.length()];
        for (int i = 0; i < dimensions.length; i++) {
            // An entry with no value yields 0, which leaves that image unpadded.
            dimensions[i] = array.getDimensionPixelSize(i, 0);
        }
        // The TypedArray goes back to the resources here, so it must not be read after this line.
        array.recycle();
        return dimensions;
    }

    /**
     * Collects the slide resources of an introduction in the arguments of the fragment that
     * {@link #build()} makes.
     */
    public abstract static class BaseIntroFragmentBuilder {
        /**
         * The setters write into this bundle, and onCreateView reads the same keys back through
         * getArguments().
         */
        protected final Bundle arguments = new Bundle();

        public abstract BaseIntroFragment build();

        /**
         * Each setter overwrites its key, so calling one twice keeps only the last id.
         */
        public void setSlideLayouts(int arrayResId) {
            arguments.putInt(SLIDE_LAYOUTS, arrayResId);
        }

        public void setSlideImages(int arrayResId) {
            arguments.putInt(SLIDE_IMAGES, arrayResId);
        }

        public void setSlideTitles(int arrayResId) {
            arguments.putInt(SLIDE_TITLES, arrayResId);
        }

        public void setSlideSubtitles(int arrayResId) {
            arguments.putInt(SLIDE_SUBTITLES, arrayResId);
        }

        public void setSlideImagePaddings(int arrayResId) {
            arguments.putInt(SLIDE_IMAGE_PADDINGS, arrayResId);
        }

        /** The theme attribute of the colour behind the buttons. */
        public void setPrimaryColor(int attrResId) {
            arguments.putInt(PRIMARY_COLOR, attrResId);
        }
    }
}
