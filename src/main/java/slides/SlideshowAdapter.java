package slides;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the slide views of a Slideshow, one page each, in the order they were added.
 */
public class SlideshowAdapter extends PagerAdapter {
    private final List<View> slides = new ArrayList<>();

    public void addSlide(View slide) {
        slides.add(slide);
        notifyDataSetChanged();
    }

    /**
     * Marks the slide at the position as the selected one and the others as not selected.
     */
    public void selectSlide(int position) {
        for (int i = 0; i < slides.size(); i++) {
            slides.get(i).setSelected(i == position);
        }
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View slide = slides.get(position);
        container.addView(slide);
        return slide;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
