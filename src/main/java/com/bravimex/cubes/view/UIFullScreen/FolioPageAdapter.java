/*
 * Backs a ViewPager with a plain list of pre-built page views, and each view serves as its own
 * page key. Pages are inserted by position followed by notifyDataSetChanged. Removal detaches and
 * reattaches the adapter on the given pager so that it rebuilds every page from the updated list.
 * getItemPosition reports views no longer in the list as gone.
 */
package com.bravimex.cubes.view.UIFullScreen;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FolioPageAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<View> views;

    public FolioPageAdapter(Context pContext) {
        super();
        mContext = pContext;
        views = new ArrayList<View>();
    }

    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);
        // Returning POSITION_NONE for a view missing from the list makes the pager drop that page
        // on the next data change.
        if (index == -1)
            return POSITION_NONE;
        else
            return index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        // A cached view keeps its parent, and adding it to the container again would throw, so it
        // is added only when detached.
        if (v.getParent() == null)
            container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        if (container != null && views != null && !views.isEmpty() &&views.get(position) != null) {
            container.removeView(views.get(position));
        }
    }

    @Override
    public int getCount() {
        return views.size();
    }

    public int addView(View v) {
        int index = addView(v, views.size());
        notifyDataSetChanged();
        return index;
    }

    public int addView(View v, int position) {
        views.add(position, v);
        notifyDataSetChanged();
        return position;
    }

    public int removeView(ViewPager pager, View v) {
        // When v is not in the list, indexOf gives -1, which the overload below treats as nothing
        // to remove while still resetting the adapter.
        return removeView(pager, views.indexOf(v));
    }

    public int removeView(ViewPager pager, int position) {
        // Clearing the adapter first makes the pager discard its current pages before the list
        // shrinks, and setting it back rebuilds them.
        pager.setAdapter(null);
        if (position > -1)
            views.remove(position);
        pager.setAdapter(this);
        return position;
    }

    public View getView(int position) {
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == (object);
    }
}
