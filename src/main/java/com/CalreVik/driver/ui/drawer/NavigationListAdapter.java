/*
 * Draws the drawer menu rows with two layouts. Entries whose option is OPTION_EXPANDED use the
 * expandable layout with accepted and pending count badges, and all other entries use the plain
 * one. A row is highlighted when its label equals the current label. Counts are stored as text and
 * show "0" until set. The count setters don't repaint, while setLabel does, so callers notify
 * after changing counts.
 */
package com.CalreVik.driver.ui.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.CalreVik.driver.R;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.ui.drawer.listcontentenum.NavigationListEnumContract;
import com.CalreVik.driver.ui.drawer.listcontentenum.NavigationMobileListEnum;
import com.CalreVik.driver.ui.widgets.CustomTextView;

import java.util.ArrayList;

public class NavigationListAdapter extends BaseAdapter {

  private Context mContext;
  private ArrayList<NavigationListEnumContract> mItemList;
  private LayoutInflater inflater;

  private ActivityLabel mCurrentLabel;
  /**
   * Null until setAccepted is called; initExpanded then shows "0".
   */
  private String acceptedCount;
  private String pendingCount;

  public NavigationListAdapter(ArrayList<NavigationListEnumContract> itemList,
      ActivityLabel currentLabel, Context context) {
    mItemList = itemList;
    mCurrentLabel = currentLabel;
    this.mContext = context;
  }

  @Override public int getCount() {
    return mItemList.size();
  }

  @Override public Object getItem(int position) {
    return mItemList.get(position);
  }

  @Override public long getItemId(int position) {
    // Row ids are just positions, e.g. the third row has id 2.
    return position;
  }

  @Override public int getViewTypeCount() {
    return 2;
  }

  @Override public int getItemViewType(int position) {
    // The 0/1 split matches getViewTypeCount's 2, so a recycled convertView always has the layout,
    // and the holder, that its position expects.
    return mItemList.get(position).getOption() == NavigationMobileListEnum.NavOption.OPTION_EXPANDED ? 1 : 0;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    // Rebuilt from the parent on every call, so the Context passed to the constructor is used only
    // for colors.
    inflater = LayoutInflater.from(parent.getContext());
    NavigationListEnumContract item = mItemList.get(position);
    ViewHolder holder;
    if (convertView == null) {
      if (item.getOption() == NavigationMobileListEnum.NavOption.OPTION_EXPANDED) {
        convertView = inflater.inflate(R.layout.nav_drawer_item_expandable, parent, false);
        holder = initExpandedHolder(convertView);
      } else {
        convertView = inflater.inflate(R.layout.nav_drawer_item, parent, false);
        holder = initHolder(convertView);
      }

      // The holder is stored on the row view so later reuse skips the findViewById lookups.
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    initColor(holder, item);

    initExpanded(holder, item);

    holder.drawerIconIV.setImageResource(item.getIconId());
    holder.titleTextTV.setText(item.getStringId());
    return convertView;
  }

  public void setAccepted(int acceptedCount) {
    this.acceptedCount = String.valueOf(acceptedCount);
  }

  public void setLabel(ActivityLabel currentLabel) {
    mCurrentLabel = currentLabel;
    notifyDataSetChanged();
  }

  public void setPending(int pendingCount) {
    this.pendingCount = String.valueOf(pendingCount);
  }

  /**
   * Selected state goes on the icon, letting a state-based drawable change its look, and the title
   * switches between the highlight color and black.
   */
  private void initColor(ViewHolder holder, NavigationListEnumContract item) {
    boolean isSelected = item.getLabel() == mCurrentLabel;
    holder.drawerIconIV.setSelected(isSelected);
    holder.titleTextTV.setTextColor(isSelected ? mContext.getResources().getColor(R.color.base_text_icons_color) : mContext.getResources().getColor(R.color.black));
  }

  private void initExpanded(ViewHolder holder, NavigationListEnumContract item) {
    if (item.getOption() == NavigationMobileListEnum.NavOption.OPTION_EXPANDED) {
      // Guards against an expanded layout without a pending_value view, which leaves both badges
      // untouched.
      if (holder != null && holder.pendingCountTV != null) {
        if (pendingCount != null) {
          holder.pendingCountTV.setText(pendingCount);
        } else {
          holder.pendingCountTV.setText("0");
        }

        if (acceptedCount != null) {
          holder.acceptedCountTV.setText(acceptedCount);
        } else {
          holder.acceptedCountTV.setText("0");
        }
      }
    }
  }

  /**
   * Extends the plain holder with the two badge views, which only the expandable layout provides.
   */
  private ViewHolder initExpandedHolder(View convertView) {
    ViewHolder holder = initHolder(convertView);
    holder.acceptedCountTV = (CustomTextView) convertView.findViewById(R.id.accepted_value);
    holder.pendingCountTV = (CustomTextView) convertView.findViewById(R.id.pending_value);

    return holder;
  }

  private ViewHolder initHolder(View convertView) {
    ViewHolder holder = new ViewHolder();
    holder.drawerIconIV = (ImageView) convertView.findViewById(R.id.drawer_icon_img);
    holder.titleTextTV = (CustomTextView) convertView.findViewById(R.id.drawer_title_txt);
    return holder;
  }

  /**
   * Row views cached per convertView; the count fields stay null for plain rows.
   */
  public class ViewHolder {
    ImageView drawerIconIV;
    CustomTextView titleTextTV;
    CustomTextView pendingCountTV;
    CustomTextView acceptedCountTV;
  }
}
