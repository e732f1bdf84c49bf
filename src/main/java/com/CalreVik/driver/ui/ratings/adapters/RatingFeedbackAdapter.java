/*
 * Renders FeedbackModel items as item_rating rows in a list. getView inflates a row once, caches
 * its subviews in a ViewHolder tag and reuses recycled rows. applyModelToHolder then fills in the
 * order id, comment, time and numeric rating, and rebuilds that row's star views. A date header
 * appears only on the first row of each day, decided by comparing the formatted date with the
 * previous item's.
 */
package com.CalreVik.driver.ui.ratings.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.CalreVik.driver.R;
import com.CalreVik.driver.entity.FeedbackModel;
import com.CalreVik.driver.ui.widgets.CustomTextView;
import com.CalreVik.driver.utils.Timeformatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class RatingFeedbackAdapter extends ArrayAdapter<FeedbackModel> {
  /**
   * Kept for inflating rows and for building star views.
   */
  private Context context;

  public RatingFeedbackAdapter(Context context, ArrayList<FeedbackModel> objects) {
    // The layout id passed to super goes unused for rendering, because getView inflates
    // item_rating itself.
    super(context, R.layout.item_rating, objects);
    this.context = context;
  }

  /**
   * Expects result to carry the ViewHolder tag set in getView.
   */
  private void applyModelToHolder(int position, View result) {
    final ViewHolder holder = (ViewHolder) result.getTag();
    final FeedbackModel utilityClass = getItem(position);
    holder.orderIdNumber.setText(utilityClass.getfeedbackOrderId());
    holder.feedback.setText(utilityClass.getOrderFeedback());
    holder.date.setText(Timeformatter.getTimeFromSeconds(utilityClass.getOrderDate(), utilityClass.getOrderCurrency()));
    // String concatenation prints the float as Java formats it, e.g. 4.5 becomes "4.5" and 5
    // becomes "5.0".
    holder.ratingValue.setText("" + utilityClass.getOrderRating());

    // default set
    holder.orderGroup.setVisibility(View.VISIBLE);
    // The header defaults to this item's date and is visible for position 0.
    holder.orderGroup.setText(Timeformatter.getDateFromSeconds(utilityClass.getOrderDate(), utilityClass.getOrderCurrency()));
    // Rows after the first hide the header when the previous item formats to the same date string.
    // Consecutive feedback from one day therefore shares the single header on its first row.
    if (position > 0) {
      FeedbackModel utilityClassPrev = getItem(position-1);
      String currentDate = Timeformatter.getDateFromSeconds(utilityClassPrev.getOrderDate(), utilityClassPrev.getOrderCurrency());
      String nextDate = Timeformatter.getDateFromSeconds(utilityClass.getOrderDate(), utilityClass.getOrderCurrency());
      if (currentDate.equals(nextDate)) {
        holder.orderGroup.setVisibility(View.GONE);
      } else {
        // Visibility is set explicitly because a recycled row may still have the header GONE from
        // an earlier item.
        holder.orderGroup.setVisibility(View.VISIBLE);
      }
    }

    // create rating for each customer
    holder.forStars.removeAllViews();
    // The container is emptied just above, so a recycled row does not keep stars from its previous
    // item.
    FeedbackModel.createStars(holder.forStars, utilityClass.getOrderRating(), context, 25);
  }

  private String getLongTime(String time) {
    try {
      // Parses a timestamp with milliseconds and reformats it to hour, minute and AM/PM marker. On
      // any parse error it logs and falls through to "-".
      final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
      final Date date = format.parse(time);
      final SimpleDateFormat format1 = new SimpleDateFormat("HH:mm a");
      return format1.format(date);
    } catch (Exception e) {
      Log.e("parsing date: ", time + ", " + e.getMessage());
    }

    return "-";
  }

  /**
   * Only delegates to getLongTime.
   */
  private String millisToDate(String time) {
    return getLongTime(time);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View result;
    ViewHolder holder = null;
    // A row is inflated and its subviews looked up only when no recycled view is offered. Later
    // reuse reads the holder back from the tag.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.item_rating, null);
      holder = new ViewHolder();
      holder.orderGroup = (CustomTextView) convertView.findViewById(R.id.tv_order_group_rating);
      holder.orderIdNumber = (CustomTextView) convertView.findViewById(R.id.tv_order_number_rating);
      holder.feedback = (CustomTextView) convertView.findViewById(R.id.tv_feedback_rating);
      holder.date = (CustomTextView) convertView.findViewById(R.id.tv_time_rating);
      holder.ratingValue = (CustomTextView) convertView.findViewById(R.id.tv_value_rating);
      holder.forStars = (LinearLayout) convertView.findViewById(R.id.layout_for_customer_rating);
      result = convertView;
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
      result = convertView;
    }
    applyModelToHolder(position, result);
    return result;
  }

  /**
   * Pattern.matches requires the whole string to be digits, so "12" is true while "", "-1" and
   * "1.5" are false.
   */
  public boolean isNumeric(String str) {
    return Pattern.matches("\\d+", str);  //match a number.
  }

  /**
   * Caches subview lookups per row so recycled rows skip findViewById.
   */
  private static class ViewHolder {
    public CustomTextView date;
    public CustomTextView feedback;
    public CustomTextView orderGroup;
    public CustomTextView orderIdNumber;
    public CustomTextView ratingValue;
    public RelativeLayout forDate;
    public LinearLayout forStars;
  }
}
