/*
 * Shows map filters as a single list grouped under category headers. The constructor flattens the
 * filters once into items, a mixed list where each Category is followed by its filters.
 * getItemViewType tells the two kinds apart by runtime type, onCreateViewHolder inflates the
 * matching row and onBindViewHolder fills it. Tapping a detail row passes its bound filter to the
 * Callback, and the mode only changes the header colour.
 */
package jp.torrivan.tdl.view.main.map;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.torrivan.tdl.R;
import jp.torrivan.tdl.model.MapFilter;

public class TdrMapFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same sea and land colours as the show schedule in InfoWindowViewer.
     */
    private final int colorSea = Color.rgb(56,200,213);
    private final int colorLand = Color.rgb(229,0,99);

    /**
     * Header row for a Category; TYPE 0 is its view type value.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public static final int TYPE = 0;

        TextView tvCategory;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvCategory = itemView.findViewById(R.id.tvCategory);
        }
    }

    /**
     * Clickable row for one MapFilter; TYPE 1 is its view type value.
     */
    class DetailViewHolder extends RecyclerView.ViewHolder {

        public static final int TYPE = 1;

        ImageView ivIcon;
        TextView tvTitle;

        /**
         * Holds the filter last bound. The click listener reads it at click time, so a recycled
         * row reports its current item, not the first one it showed.
         */
        MapFilter filter;

        public DetailViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback!=null) {
                        callback.onClickDetail(filter);
                    }
                }
            });
        }

        /**
         * Types not named in the switch keep the default attraction icon.
         */
        public void set(MapFilter filter) {
            this.filter = filter;
            tvTitle.setText(filter.text);

            int res = R.drawable.attraction;
            switch(filter.type) {
                case AttractionFP:
                    res = R.drawable.attraction_fp;
                    break;
                case Greeting:
                    res = R.drawable.greeting;
                    break;
                case Show:
                    res = R.drawable.show;
                    break;
                case Restaurant:
                    res = R.drawable.restaurant;
                    break;
                case Popcorn:
                    res = R.drawable.popcorn;
                    break;
                case Churro:
                    res = R.drawable.churro;
                    break;
                case SmokedTurkey:
                    res = R.drawable.smokedturkey;
                    break;
                case Drink:
                    res = R.drawable.drink;
                    break;
                case Waffle:
                    res = R.drawable.waffle;
                    break;
                case Shop:
                    res = R.drawable.shop;
                    break;
                case Toilet:
                    res = R.drawable.toilet;
                    break;
                default:
                    break;
            }
            ivIcon.setImageResource(res);
        }
    }

    private List<MapFilter> filters;
    /**
     * Contains only Category and MapFilter objects, in display order; position indexes it
     * directly.
     */
    private List<Object> items;

    private int mode;

    private Callback callback;

    public static interface Callback {

        public void onClickDetail(MapFilter mapFilter);
    }

    private LayoutInflater mInflater;

    public TdrMapFilterAdapter(Context context, int mode, List<MapFilter> filters, Callback callback) {
        this.mInflater = LayoutInflater.from(context);
        this.filters = filters;
        items = getItems(filters);
        this.mode = mode;
        this.callback = callback;
    }

    /**
     * Groups filters by category, keeping input order inside each group, then orders the groups by
     * ascending getSortKey. For example, A(cat X, key 2), B(cat Y, key 1), C(cat X) gives [Y, B,
     * X, A, C]. Categories with equal sort keys end up in HashMap iteration order, which is
     * unspecified.
     */
    private List<Object> getItems(List<MapFilter> filters) {

        List<Object> items = new ArrayList<>();

        Map<MapFilter.Category, List<MapFilter>> categoryMap = new HashMap<>();

        for(MapFilter filter : filters) {
            if( categoryMap.containsKey(filter.category) ) {
                List<MapFilter> categorized = categoryMap.get(filter.category);
                categorized.add(filter);
                categoryMap.put(filter.category,categorized);
            } else {
                List<MapFilter> categorized = new ArrayList<>();
                categorized.add(filter);
                categoryMap.put(filter.category,categorized);
            }
        }

        List<MapFilter.Category> sortedKeys = new ArrayList<>();

        for(MapFilter.Category category : categoryMap.keySet()) {
            sortedKeys.add(category);
        }

        Collections.sort(sortedKeys, new Comparator<MapFilter.Category>() {
            @Override
            public int compare(MapFilter.Category o1, MapFilter.Category o2) {
                return o1.getSortKey()-o2.getSortKey();
            }
        });
        // Each header comes directly before its own filters, which is what the view types rely on.
        for(MapFilter.Category category : sortedKeys) {
            items.add(category);
            items.addAll(categoryMap.get(category));
        }

        return items;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if(item instanceof MapFilter.Category) {
            return HeaderViewHolder.TYPE;
        } else if(item instanceof MapFilter) {
            return DetailViewHolder.TYPE;
        }

        // getItems adds only Category and MapFilter objects, so this value is not reached for its
        // output.
        return -99;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType==HeaderViewHolder.TYPE) {
            View view = mInflater.inflate(R.layout.listrow_map_filter_header,parent,false);
            HeaderViewHolder holder = new HeaderViewHolder(view);
            return holder;
        } else if(viewType==DetailViewHolder.TYPE) {
            View view = mInflater.inflate(R.layout.listrow_map_filter_detail,parent,false);
            DetailViewHolder holder = new DetailViewHolder(view);
            return holder;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof HeaderViewHolder) {
            MapFilter.Category category = (MapFilter.Category)items.get(position);
            HeaderViewHolder hvh = (HeaderViewHolder)holder;
            // The header text is the Category's toString.
            hvh.tvCategory.setText(category.toString());
            // Any mode other than MODE_SEA, including unknown values, gets the land colour.
            if(mode!=TdrMapFilterActivity.MODE_SEA) {
                hvh.itemView.setBackgroundColor(colorLand);
            } else {
                hvh.itemView.setBackgroundColor(colorSea);
            }
        } else if(holder instanceof DetailViewHolder) {
            // The cast holds because a DetailViewHolder is only created for positions whose item
            // is a MapFilter.
            MapFilter filter = (MapFilter)items.get(position);
            ((DetailViewHolder)holder).set(filter);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
