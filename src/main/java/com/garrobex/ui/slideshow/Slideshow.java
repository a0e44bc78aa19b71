package com.garrobex.ui.slideshow;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.view.AbsSavedState;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import slides.SlideshowAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A ViewPager which manages a collection of pages, each presented as an individual "slide". It can also resolve the different slide elements which are then passed to a SlideshowAdapter.
 *
 * The contents of the slides can be specified explicitly in the code or backed by resources defined in either app or library.
 */
public class Slideshow extends ViewPager {

    /**
     * Set by every setAdapter call, even one with a null adapter.
     */
    protected boolean adapterSet;
    /**
     * Slides built from XML wait here until a SlideshowAdapter is set, which takes them and
     * empties the list.
     */
    protected final List<View> slideViews = new ArrayList<>();

    public Slideshow(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Without attrs, or without any slide attribute in them, no slides are built; content must
        // then come from code.
        if(attrs != null) {
            TypedArray params = context.obtainStyledAttributes(attrs, R.styleable.Slideshow);

            // 0 means "not given"; resolveResourceIds maps it to an empty list.
            int layoutResId = 0;
            int backgroundResId = 0;
            int imageResId = 0;
            int titleResId = 0;
            int subtitleResId = 0;

            if(params.hasValue(R.styleable.Slideshow_layout)) {
                layoutResId = params.getResourceId(R.styleable.Slideshow_layout, 0);
            }

            if(params.hasValue(R.styleable.Slideshow_background)) {
                backgroundResId = params.getResourceId(R.styleable.Slideshow_background, 0);
            }

            if(params.hasValue(R.styleable.Slideshow_image)) {
                imageResId = params.getResourceId(R.styleable.Slideshow_image, 0);
            }

            if(params.hasValue(R.styleable.Slideshow_title)) {
                titleResId = params.getResourceId(R.styleable.Slideshow_title, 0);
            }

            if(params.hasValue(R.styleable.Slideshow_subtitle)) {
                subtitleResId = params.getResourceId(R.styleable.Slideshow_subtitle, 0);
            }

            params.recycle();

            List<List<Integer>> resolvedResources = resolveResourceLists(context, layoutResId, backgroundResId, imageResId, titleResId, subtitleResId);
            // Indexes 0 to 4 of this list are layouts, backgrounds, images, titles and subtitles,
            // the order resolveInitialResources2 reads.
            if (layoutResId != 0 || backgroundResId != 0 || imageResId != 0 || titleResId != 0 || subtitleResId != 0) {
                resolveInitialResources2(resolvedResources);
            }
        }
    }

    /**
     * Resolves a resource ID, possibly stored in an attributes array, into a resource ID usable by a Slideshow.
     *
     * @param context the current Context
     * @param resourceId a resource ID (directly or indirectly through an attribute reference) which points to either a resource or an array of resources
     * @param validatedTypes the resource type names that this function can accept for a single resource
     *
     * @return the resolved resource IDs as a list, or an empty list if it cannot be resolved
     */
    public static List<Integer> resolveResourceIds(Context context, int resourceId, List<String> validatedTypes) {
        if(resourceId == 0) {
            return new ArrayList<>();
        }

        Resources resources = context.getResources();
        String resourceType = resources.getResourceTypeName(resourceId);

        // An attr reference is followed through the theme to the resource it names; the type check
        // below then applies to that resource.
        if("attr".equals(resourceType)) {

            // resolve attr indirection

            resourceId = resolveThemeAttribute(context, resourceId);
            if(resourceId == 0) {
                return new ArrayList<>();
            }
            resourceType = resources.getResourceTypeName(resourceId);
        }

        if("array".equals(resourceType)) {

            // load resource array

            return loadResourceArray2(context, resourceId);
        } else if(validatedTypes.contains(resourceType)) {

            // return resource as single element in a list

            return new ArrayList<>(Collections.singletonList(resourceId));
        }

        // A type outside validatedTypes gives an empty list, which later means "not set".
        return new ArrayList<>();
    }

    /**
     * Look up each of the lists specified from the res/ folders and pad the non-empty ones to the same length
     * by repeating their first item.
     *
     * @param context the current Context
     * @return the lists backed by those specified
     */
    public static List<List<Integer>> resolveResourceLists(Context context, int layoutResId, int backgroundResId, int imageResId, int titleResId, int subtitleResId) {
        List<Integer> layouts = resolveResourceIds(context, layoutResId, Collections.singletonList("layout"));
        List<Integer> backgrounds = resolveResourceIds(context, backgroundResId, Arrays.asList("drawable", "color"));
        List<Integer> images = resolveResourceIds(context, imageResId, Collections.singletonList("drawable"));
        List<Integer> titles = resolveResourceIds(context, titleResId, Collections.singletonList("string"));
        List<Integer> subtitles = resolveResourceIds(context, subtitleResId, Collections.singletonList("string"));

        int layoutsCount = layouts.size();
        int backgroundsCount = backgrounds.size();
        int imagesCount = images.size();
        int titlesCount = titles.size();
        int subtitlesCount = subtitles.size();

        // With no layouts there are no slides, so nothing is padded.
        int resourceCount = layoutsCount == 0 ? 0 : Collections.max(Arrays.asList(layoutsCount, backgroundsCount, imagesCount, titlesCount, subtitlesCount));

        // Each flag decides whether the list appended to in the matching branch below is padded.
        // Empty lists are never padded.
        boolean backgroundsNeedFill = layoutsCount < resourceCount;
        boolean imagesNeedFill = backgroundsCount > 0 && backgroundsCount < resourceCount;
        boolean titlesNeedFill = imagesCount > 0 && imagesCount < resourceCount;
        boolean subtitlesNeedFill = titlesCount > 0 && titlesCount < resourceCount;
        boolean titlesNeedFill2 = subtitlesCount > 0 && subtitlesCount < resourceCount;

        // Each padded list gets resourceCount - 1 copies of its item 0, so it reaches
        // resourceCount only when it started with one item. For example, one layout and three
        // titles give three layouts.
        for(int i = 0; i < resourceCount; ++i) {
            if(backgroundsNeedFill) {
                if (i > 0) {
                    // copy item from index 0
                    layouts.add(layouts.get(0));
                }
            }

            if(imagesNeedFill) {
                if(i > 0) {
                    // copy item from index 0
                    backgrounds.add(backgrounds.get(0));
                }
            }

            if(titlesNeedFill) {
                if(i > 0) {
                    images.add(images.get(0));
                }
            }

            if(subtitlesNeedFill) {
                if(i > 0) {
                    titles.add(titles.get(0));
                }
            }

            if(titlesNeedFill2) {
                if(i > 0) {
                    subtitles.add(subtitles.get(0));
                }
            }
        }

        return Arrays.asList(layouts, backgrounds, images, titles, subtitles);
    }

    /**
     * Resolve all of the items in an array resource into a list of resource IDs, following attribute references
     * through the current theme.
     *
     * @param context the current Context
     * @param arrayResId a resource ID which refers to an array resource
     * @return the array's resource IDs as a list
     * @throws IllegalArgumentException if the array ID specified is 0 or if an item cannot be resolved to a resource
     */
    public static List<Integer> loadResourceArray2(Context context, int arrayResId) {
        if(arrayResId == 0) {
            throw new IllegalArgumentException("loadResourceArray(): arrayResource argument is 0");
        }

        List<Integer> resources = new ArrayList<>();

        TypedArray typedArray = context.getResources().obtainTypedArray(arrayResId);
        int length = typedArray.length();

        for(int i = 0; i < length; ++i) {
            int id;

            // Items written as "?attr" carry the attribute ID in value.data and are resolved
            // through the current theme.
            if(typedArray.getType(i) == TypedValue.TYPE_ATTRIBUTE) {
                TypedValue value = new TypedValue();
                typedArray.getValue(i, value);
                id = resolveThemeAttribute(context, value.data);
            } else {
                id = typedArray.getResourceId(i, 0);
            }

            // 0 means the item, or its theme attribute, did not resolve to a resource.
            if(id == 0) {
                typedArray.recycle();
                throw new IllegalArgumentException("loadResourceArray(): got a bad resource");
            }

            resources.add(id);
        }

        typedArray.recycle();

        return resources;
    }

    /**
     * Resolve an attribute reference, from the current theme, to a resource ID.
     *
     * @param context the current Context
     * @param attrId a resource ID which refers to a "?"-type attribute reference
     * @return the resolved resource ID
     */
    public static int resolveThemeAttribute(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        // Stays 0 when the attribute does not resolve, because a new TypedValue starts with
        // resourceId 0.
        return typedValue.resourceId;
    }

    /**
     * Subclasses may return another SlideshowAdapter or null; with null the slides stay buffered
     * until setAdapter is called.
     */
    protected SlideshowAdapter createAdapter() {
        return new SlideshowAdapter();
    }

    /**
     * Resolve all of the Slideshow's initial resources and display the first slide. Doing this synchronously may cause issues if reading resources takes an undefined amount of time.
     */
    protected void resolveInitialResources2(List<List<Integer>> resources) {
        Context context = getContext();

        List<Integer> layouts = resources.get(0);
        List<Integer> backgrounds = resources.get(1);
        List<Integer> images = resources.get(2);
        List<Integer> titles = resources.get(3);
        List<Integer> subtitles = resources.get(4);

        List<View> slideViews = new ArrayList<>();
        List<Drawable> backgroundDrawables = new ArrayList<>();
        List<Drawable> imageDrawables = new ArrayList<>();
        List<String> titleStrings = new ArrayList<>();
        List<String> subtitleStrings = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(context);

        // At least one layout is required: the number of layouts is the number of slides.
        if(layouts.isEmpty()) {
            throw new IllegalArgumentException("resolveInitialResources(): no layouts specified");
        }

        for(Integer layout : layouts) {
            // Not attached here; the adapter adds each slide to the pager later, and this pager
            // still supplies its layout params.
            slideViews.add(inflater.inflate(layout, this, false));
        }

        for(Integer background : backgrounds) {
            // Backgrounds may be color resources too; they are loaded as drawables here like the
            // rest.
            backgroundDrawables.add(context.getDrawable(background));
        }

        for(Integer image : images) {
            imageDrawables.add(context.getDrawable(image));
        }

        for(Integer title : titles) {
            titleStrings.add(context.getString(title));
        }

        for(Integer subtitle : subtitles) {
            subtitleStrings.add(context.getString(subtitle));
        }

        resolveInitialSlides2(slideViews, backgroundDrawables, imageDrawables, titleStrings, subtitleStrings);
    }

    protected void resolveInitialSlides2(List<View> slideViews, List<Drawable> backgroundDrawables, List<Drawable> imageDrawables, List<String> titleStrings, List<String> subtitleStrings) {
        int slideViewsCount = slideViews.size();
        int backgroundDrawablesCount = backgroundDrawables.size();
        int imageDrawablesCount = imageDrawables.size();
        int titleStringsCount = titleStrings.size();
        int subtitleStringsCount = subtitleStrings.size();

        // Each list must be empty or exactly one per slide. Any other count throws below before
        // any slide is changed.
        boolean setBackgrounds = backgroundDrawablesCount == slideViewsCount;
        boolean setImages = imageDrawablesCount == slideViewsCount;
        boolean setTitles = titleStringsCount == slideViewsCount;
        boolean setSubtitles = subtitleStringsCount == slideViewsCount;

        if(backgroundDrawablesCount != 0 && backgroundDrawablesCount != slideViewsCount) {
            throw new IllegalArgumentException("resolveInitialSlides(): wrong number of backgrounds specified (expected=" + slideViewsCount + " actual=" + backgroundDrawablesCount + ")");
        }

        if(imageDrawablesCount != 0 && imageDrawablesCount != slideViewsCount) {
            throw new IllegalArgumentException("resolveInitialSlides(): wrong number of images specified (expected=" + slideViewsCount + " actual=" + imageDrawablesCount + ")");
        }

        if(titleStringsCount != 0 && titleStringsCount != slideViewsCount) {
            throw new IllegalArgumentException("resolveInitialSlides(): wrong number of titles specified (expected=" + slideViewsCount + " actual=" + titleStringsCount + ")");
        }

        if(subtitleStringsCount != 0 && subtitleStringsCount != slideViewsCount) {
            throw new IllegalArgumentException("resolveInitialSlides(): wrong number of subtitles specified (expected=" + slideViewsCount + " actual=" + subtitleStringsCount + ")");
        }

        for(int i = 0; i < slideViewsCount; ++i) {
            View slide = slideViews.get(i);

            if(setBackgrounds) {
                View background = slide.findViewById(R.id.background);
                // An ImageView gets the drawable as its image and any other view as its
                // background. A slide without this ID is left untouched.
                if(background instanceof ImageView) {
                    ((ImageView)background).setImageDrawable(backgroundDrawables.get(i));
                } else if(background != null) {
                    background.setBackground(backgroundDrawables.get(i));
                }
            }

            if(setImages) {
                View image = slide.findViewById(R.id.image);
                if(image instanceof ImageView) {
                    ((ImageView)image).setImageDrawable(imageDrawables.get(i));
                } else if(image != null) {
                    image.setBackground(imageDrawables.get(i));
                }
            }

            if(setTitles) {
                View title = slide.findViewById(R.id.title);
                // A title is set only on a TextView; any other view with that ID is skipped.
                if(title instanceof TextView) {
                    ((TextView)title).setText(titleStrings.get(i));
                }
            }

            if(setSubtitles) {
                View subtitle = slide.findViewById(R.id.subtitle);
                if(subtitle instanceof TextView) {
                    ((TextView)subtitle).setText(subtitleStrings.get(i));
                }
            }

            // Buffered into the field so that setAdapter can pass the slides on.
            this.slideViews.add(slide);
        }

        SlideshowAdapter adapter = createAdapter();

        if(adapter != null) {
            setAdapter(adapter);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Read before super.onLayout so it reflects the state on entry; selectSlide then runs only
        // on the first layout pass.
        boolean firstLayout = !isLaidOut();
        super.onLayout(changed, l, t, r, b);

        if(firstLayout) {
            // Only a SlideshowAdapter is told which slide is selected.
            PagerAdapter adapter = getAdapter();
            if(adapter instanceof SlideshowAdapter) {
                ((SlideshowAdapter)adapter).selectSlide(getCurrentItem());
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Slideshow.SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        Slideshow.SavedState savedState = (Slideshow.SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // The page is set after the superclass has restored its own state.
        setCurrentItem(savedState.currentItem);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return new Slideshow.SavedState(super.onSaveInstanceState(), getCurrentItem());
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        adapterSet = true;

        // Only a SlideshowAdapter receives the buffered slides. Clearing them afterwards means a
        // later adapter never gets them again.
        if(!slideViews.isEmpty() && adapter instanceof SlideshowAdapter) {
            final SlideshowAdapter slideshowAdapter = (SlideshowAdapter)adapter;

            for(View view : slideViews) {
                slideshowAdapter.addSlide(view);
            }

            slideViews.clear();
        }

        super.setAdapter(adapter);
    }

    /**
     * A class helper for {@link Slideshow} which provides functionality to save and restore state when the activity holding it is rotated or similar.
     */
    public static class SavedState extends AbsSavedState {
        protected final int currentItem;

        public SavedState(Parcelable parcelable, int currentItem) {
            super(parcelable);
            this.currentItem = currentItem;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The field is written after the super state, the same order SavedState(Parcel) reads
            // it back.
            dest.writeInt(currentItem);
        }

        public static final Parcelable.Creator<Slideshow.SavedState> CREATOR = new Parcelable.Creator<Slideshow.SavedState>() {
            @Override
            public Slideshow.SavedState createFromParcel(Parcel in) {
                return new Slideshow.SavedState(in);
            }

            @Override
            public Slideshow.SavedState[] newArray(int size) {
                return new Slideshow.SavedState[size];
            }
        };

        public SavedState(Parcel in) {
            // Uses this class's loader so the nested super state can be read back from the parcel.
            super((Parcelable) in.readParcelable(Slideshow.SavedState.class.getClassLoader()));

            currentItem = in.readInt();
        }
    }
}
