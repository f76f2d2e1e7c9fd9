/*
 * Serves a fixed list of prebuilt views to a ViewPager, adding each view to the container when its
 * page is created and removing it when the page is destroyed. It also records which view is
 * currently the primary page.
 */
package com.briravio.mmgs.library;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    public View currentViewPage;

    public MyViewPagerAdapter(List<View> views) {
        this.views = views;
        for (int i = 0; i < views.size(); i++) {
            // Each view's tag becomes its index, so a view's tag always equals its position in the
            // list.
            views.get(i).setTag(i);
        }
    }

    public View getItem(int position) {
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The pager sets this each time the primary page changes; it stays null until the first
        // call.
        currentViewPage = (View) object;
    }
}
