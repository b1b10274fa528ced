/*
 * Base pager adapter whose subclasses supply the page count, titles and views. With caching on,
 * each page view is created once, kept in an array and left attached to the pager, so destroyItem
 * does nothing. Without caching, views are added on instantiate and removed on destroy. Both the
 * title indicator and getPageTitle read titles through getTitle.
 */
package net.meldaro.android.vlchd.util;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TitleProvider;

public abstract class SimplePagerAdapter extends PagerAdapter implements TitleProvider {

    private final boolean useCaching;
    /**
     * Sized from getCount() on the first cached instantiate and not resized if the count changes
     * later.
     */
    private View[] views;

    public SimplePagerAdapter(boolean useCaching) {
        this.useCaching = useCaching;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its view, so an identity check is enough.
        return view == object;
    }

    public abstract String getTitle(int position);

    /**
     * The title indicator reads page titles here.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    public abstract int getCount();

    @Override
    public Object instantiateItem(View collection, int position) {
        if (useCaching)
            return cachedInstantiateItem(collection, position);
        return rawInstantiateItem(collection, position);
    }

    /**
     * A cached view is returned without being added again, because it was never removed from the
     * container.
     */
    public Object cachedInstantiateItem(View collection, int position) {
        if (views == null) {
            views = new View[getCount()];
        }
        if (views[position] == null) {
            views[position] = (View) rawInstantiateItem(collection, position);
        }
        return views[position];
    }

    public Object rawInstantiateItem(View collection, int position) {
        ViewGroup container = (ViewGroup) collection;
        View view = getView(position);
        container.addView(view);
        return view;
    }

    /**
     * In caching mode views stay attached, which keeps them valid for cachedInstantiateItem.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        if (!useCaching) {
            ViewGroup vp = (ViewGroup) container;
            View view = (View) object;
            vp.removeView(view);
        }
    }

    protected abstract View getView(int position);
}
