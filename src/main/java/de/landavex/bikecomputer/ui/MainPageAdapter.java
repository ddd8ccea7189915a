/*
 * Feeds a ViewPager exactly three pages, overall stats, trip stats and settings, picking both
 * layout and tab title by page index. Pages are inflated into the pager on demand, and after each
 * new inflation the activity is told to reload and refresh its views so it can bind to the new
 * widgets.
 */
package de.landavex.bikecomputer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.viewpager.widget.PagerAdapter;

import de.landavex.bikecomputer.MainActivity;
import de.landavex.bikecomputer.R;

public class MainPageAdapter extends PagerAdapter {

    public MainActivity context;

    public MainPageAdapter(MainActivity context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        // getCount caps indices at 0–2, so the default id of 0 is not reached by the pager.
        int id = 0;
        switch(i){
            case 0:
                id = R.layout.layout_overall_stats;
                break;
            case 1:
                id = R.layout.layout_trip_stats;
                break;
            case 2:
                id = R.layout.layout_settings;
                break;
        }

        View childLayout = viewGroup.findViewById(id);

        View view;
        // An existing layout is reused only if it is found and already sits at position i;
        // otherwise a fresh copy is inflated and inserted at that position.
        if(childLayout != null && viewGroup.getChildAt(i) == childLayout) {
            view = childLayout;
        } else {
            view = LayoutInflater.from(context).inflate(id, viewGroup, false);
            viewGroup.addView(view, i);
            context.reloadViews();
            context.updateViews();
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object o) {
        // Each page layout's root must be a TableLayout, or this cast throws ClassCastException.
        viewGroup.removeView((TableLayout) o);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        int id = 0;
        switch(i){
            case 0:
                id = R.string.tab_overall;
                break;
            case 1:
                id = R.string.tab_trip;
                break;
            case 2:
                id = R.string.tab_settings;
                break;
        }
        return context.getString(id);
    }

}
