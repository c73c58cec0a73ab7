/*
 * Feeds a ViewPager six tab pages in a fixed order and builds the matching footer tab views.
 * getItem creates each page's fragment, while instantiateItem and destroyItem keep a
 * position-to-fragment map so that getRegisteredFragment can return the instance currently in use.
 * getTabView inflates each tab once and caches it by position. On every call it reapplies the
 * title plus an icon and tint chosen by Config.isLand().
 */
package jp.torrivan.tdl.view.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import jp.torrivan.tdl.Config;
import jp.torrivan.tdl.R;
import jp.torrivan.tdl.view.main.attraction.AttractionFragment;
import jp.torrivan.tdl.view.main.map.TdrMapFragment;
import jp.torrivan.tdl.view.main.news.NewsFragment;
import jp.torrivan.tdl.view.main.restaurant.RestaurantFragment;
import jp.torrivan.tdl.view.main.shop.ShopFragment;
import jp.torrivan.tdl.view.main.show.ShowFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    /**
     * getCount returns this array's length, so the titles, both icon arrays and the getItem switch
     * must stay the same length and in the same order; a position past the icon arrays' end throws
     * in getTabView.
     */
    private String[] tabTitles = {"Attraction", "Show", "Restaurant", "Map", "Shop", "News"};
    private int[] imageResIdTdl = {
            R.drawable.tab_attraction_tdl,
            R.drawable.tab_show,
            R.drawable.tab_restaurant,
            R.drawable.tab_map,
            R.drawable.tab_shop,
            R.drawable.tab_others
    };

    /**
     * Only index 0 differs from the land set; for positions 1 to 5 the icon is the same and only
     * the tint changes.
     */
    private int[] imageResIdTds = {
            R.drawable.tab_attraction_tds,
            R.drawable.tab_show,
            R.drawable.tab_restaurant,
            R.drawable.tab_map,
            R.drawable.tab_shop,
            R.drawable.tab_others
    };

    private HashMap<Integer, View> tabViews = new HashMap<>();

    private Context context;

    public MainPagerAdapter(FragmentManager fm, Context applicationContext) {
        super(fm);
        this.context = applicationContext;
    }

    @Override
    public Fragment getItem(int position) {
        // The default branch returns an empty Fragment, which getCount's range of 0 to 5 never
        // reaches.
        switch (position) {
            case 0:
                return new AttractionFragment();
            case 1:
                return new ShowFragment();
            case 2:
                return new RestaurantFragment();
            case 3:
                return new TdrMapFragment();
            case 4:
                return new ShopFragment();
            case 5:
                return new NewsFragment();
            default:
                return new Fragment();
        }
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a fragment the FragmentManager already holds instead of
        // calling getItem, so recording the instance here, not in getItem, tracks the one actually
        // shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // After removal getRegisteredFragment returns null for that position until the pager
        // instantiates it again.
        registeredFragments.remove(position);
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    public View getTabView(int position) {
        View tab;
        // A cached view is reused and refreshed, so calling again after Config.isLand() changes
        // retints the existing tab. For example, position 0 gets tab_attraction_tdl with tint_land
        // when isLand() is true, and tab_attraction_tds with tint_sea otherwise.
        if (tabViews.containsKey(position)) {
            tab = tabViews.get(position);
        } else {
            tab = LayoutInflater.from(context).inflate(R.layout.tab_footer, null);
        }
        TextView tab_label = (TextView) tab.findViewById(R.id.tvTitle);
        tab_label.setText(tabTitles[position]);
        ImageView tab_icon = (ImageView) tab.findViewById(R.id.ivIcon);
        if (Config.isLand()) {
            tab_icon.setImageResource(imageResIdTdl[position]);
            tab_icon.setColorFilter(ContextCompat.getColor(context, R.color.tint_land));
        } else {
            tab_icon.setImageResource(imageResIdTds[position]);
            tab_icon.setColorFilter(ContextCompat.getColor(context, R.color.tint_sea));
        }
        tabViews.put(position, tab);
        return tab;
    }
}
