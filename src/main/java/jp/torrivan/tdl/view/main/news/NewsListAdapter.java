/*
 * Turns NewsData items into list rows showing the title, the issue date and a thumbnail loaded by
 * Glide, reusing row views through a ViewHolder kept in each view's tag.
 */
package jp.torrivan.tdl.view.main.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import jp.torrivan.tdl.R;
import jp.torrivan.tdl.model.NewsData;

public class NewsListAdapter extends ArrayAdapter<NewsData> {

  /**
   * Caches a row's child views so a recycled row skips findViewById.
   */
  static class ViewHolder {
    ImageView image;
    TextView title;
    TextView issueDate;
  }

  private LayoutInflater layoutInflater;
  private Context context;
  private static final int THUMBNAIL_WIDTH = 200;
  private static final int THUMBNAIL_HEIGHT = 200;

  public NewsListAdapter(Context context, int resourceId, List<NewsData> items) {
    super(context, resourceId, items);
    layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.context = context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    NewsData item = getItem(position);

    ViewHolder holder;

    // A row is inflated only when the list offers no recycled view; its holder is stored as the
    // tag that the else branch reads back.
    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.list_item_news, null);

      holder = new ViewHolder();
      holder.image = (ImageView)convertView.findViewById(R.id.image);
      holder.title = (TextView)convertView.findViewById(R.id.title);
      holder.issueDate = (TextView)convertView.findViewById(R.id.issue_date);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder)convertView.getTag();
    }
    holder.title.setText(item.getTitle());
    holder.issueDate.setText(item.getIssueDate());

    // The placeholder is set first so a recycled row does not show its previous item's picture
    // while Glide loads the new one.
    holder.image.setImageResource(R.drawable.noimage);
    Glide.with(context)
      .load(item.getThumbnailUrl())
      .into(holder.image);

    return convertView;
  }
}
