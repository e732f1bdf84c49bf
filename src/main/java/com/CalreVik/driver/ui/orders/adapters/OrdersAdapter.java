/*
 * Turns each Order into a list row with pickup, destination or hourly package, pickup time and a
 * fare figure. For every row it asks JourneyInfoFromOrderExtractor for journey info using the cab
 * type from setCabType, and removes the order when none comes back. Pending orders get an accept
 * button and a row click, both forwarded to the listener from setOnOrderAcceptClickedListener, so
 * the cab type and listener should be set before rows are drawn.
 */
package com.CalreVik.driver.ui.orders.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.CalreVik.driver.R;
import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.fare.JourneyInfo;
import com.CalreVik.driver.fare.JourneyInfoFromOrderExtractor;
import com.CalreVik.driver.utils.DecimalFormating;
import com.CalreVik.driver.utils.Timeformatter;
import com.google.inject.Inject;

import java.text.SimpleDateFormat;

public class OrdersAdapter extends ArrayAdapter<Order> {

    /**
     * Null until setCabType is called; passed unchanged to the journey info extractor for every
     * row.
     */
    private CabType cabType;
  public interface OnOrderAcceptClickedListener {
    void onOrderAcceptClicked(Order order);
  }

  /**
   * Holds a row's views so recycled rows skip repeated findViewById lookups.
   */
  private static class ViewHolder {
    public TextView pickupAddress;
    public TextView destinationAddress;
    public TextView time;
    public TextView acceptEnglish;
    public TextView perKmCost;
  }

  @Inject
  private JourneyInfoFromOrderExtractor journeyInfoFromOrderExtractor;
  @Inject
  private LayoutInflater layoutInflater;

  private OnOrderAcceptClickedListener onOrderAcceptClickedListener;
  private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM, HH:mm aa");

  @Inject
  public OrdersAdapter(Context context) {
    super(context, R.id.destination_address);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder viewHolder;

    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.item_order_status, null);

      viewHolder = new ViewHolder();
      viewHolder.pickupAddress = (TextView) convertView.findViewById(R.id.pickup_address);
      viewHolder.destinationAddress = (TextView) convertView.findViewById(R.id.destination_address);
      viewHolder.time = (TextView) convertView.findViewById(R.id.pickup_time);
      viewHolder.acceptEnglish = (TextView) convertView.findViewById(R.id.btn_accept_english);
      viewHolder.perKmCost = (TextView) convertView.findViewById(R.id.perKmFare);

      // The holder rides on the view's tag; applyModelToHolder reads it back from there rather
      // than taking it as a parameter.
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    applyModelToHolder(position, convertView);

    return convertView;
  }

  public void contextResumed() {
  }

  /**
   * Fills one row from the order at position, choosing the destination text, time and fare from
   * booking type and journey info.
   */
  private void applyModelToHolder(int position, View convertView) {

    ViewHolder viewHolder = (ViewHolder) convertView.getTag();
    final Order order = getItem(position);

    JourneyInfo journeyInfo = journeyInfoFromOrderExtractor.getJourneyInfo(order, false, cabType);

    // An order without journey info is removed from the adapter and the list refreshed, so the row
    // count drops by one and this view is returned without being filled.
    if (journeyInfo == null) {
      remove(getItem(position));
      notifyDataSetChanged();
      return;
    }

    viewHolder.pickupAddress.setText(journeyInfo.getPickup().getDescription());

    // A null booking type counts as p2p here; the destination is shown only for p2p orders that
    // have a destination, an end location and a description.
    if((order.getBookingType()!=null && !order.getBookingType().equals("p2p")) || journeyInfo.getDestination() == null || order.getEndLocation() == null || journeyInfo.getDestination().getDescription() == null){
      viewHolder.destinationAddress.setVisibility(View.GONE);
    }else {
      viewHolder.destinationAddress.setText(journeyInfo.getDestination().getDescription());
      viewHolder.destinationAddress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_drop, 0, 0, 0);
      viewHolder.destinationAddress.setVisibility(View.VISIBLE);
    }

    // Hourly orders reuse the destination row for package text, which turns it visible even after
    // the check above hid it; for example "FULL DAY" with 3 days becomes "3 DAYS", then a positive
    // estimated distance adds " /" + distance + " KMS".
    if(order.getBookingType()!=null && order.getBookingType().equals("hourly") ){
      String packageName =  order.getPackageType();
      if(packageName.equalsIgnoreCase("FULL DAY")){
        int days = order.getDays();
        packageName = days+ (days==1? " DAY" : " DAYS");
      }
      if(order.getDistanceEstimatedKilometers() > 0){
        packageName = packageName + " /"+ order.getDistanceEstimatedKilometers()+" KMS";
      }
      viewHolder.destinationAddress.setText(packageName);
      viewHolder.destinationAddress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_steering, 0, 0, 0);
      viewHolder.destinationAddress.setCompoundDrawablePadding(10);
      viewHolder.destinationAddress.setVisibility(View.VISIBLE);
    }

    String time = Timeformatter.getDateTimeFromSeconds(order.getRequestedPickupTime(), order.getCurrency());
    viewHolder.time.setText(setDayTimeColor(time));

    // Non-p2p orders and orders flagged to show the P2P total display the total cost, only while
    // the destination row is visible; other p2p orders show the per-km fare, or INVISIBLE when it
    // is null so the row keeps its space.
    if((order.getBookingType()!=null && !order.getBookingType().equals("p2p")) || order.isShowP2PTotal() ){
      if(viewHolder.destinationAddress.getVisibility() == View.VISIBLE ){
        viewHolder.perKmCost.setText(DecimalFormating.getStringFormatted(journeyInfo.getCost()));
        viewHolder.perKmCost.setVisibility(View.VISIBLE);
      }else{
        viewHolder.perKmCost.setVisibility(View.GONE);
      }
    }else{
      if(journeyInfo.getPerKMFare() != null){
        viewHolder.perKmCost.setText(DecimalFormating.getStringFormatted(journeyInfo.getPerKMFare()));
        viewHolder.perKmCost.setVisibility(View.VISIBLE);
      }else{
        viewHolder.perKmCost.setVisibility(View.INVISIBLE);
      }
    }

    // A recycled row may still hold the previous order's click handler, so it is cleared before a
    // new one is chosen.
    viewHolder.acceptEnglish.setOnClickListener(null);

    // Only pending orders get the accept button, and for them the whole row also forwards the
    // click to the same listener.
    if (order.getStatus().equals("pending")) {
      order.isEnglish();
      viewHolder.acceptEnglish.setVisibility(View.VISIBLE);

      if (onOrderAcceptClickedListener != null) {
        viewHolder.acceptEnglish.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            onOrderAcceptClickedListener.onOrderAcceptClicked(order);
          }
        });
      }

      convertView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          onOrderAcceptClickedListener.onOrderAcceptClicked(order);
        }
      });
    } else {
      viewHolder.acceptEnglish.setVisibility(View.GONE);
    }
  }
  // Highlights the day part and the clock time of "<day>, <time>" in red and larger text
  private Spannable setDayTimeColor(String s){
    // For ", " at index 10, the first span covers indices 0 to 6 (end 7 exclusive) and the second
    // covers 12 to 16, the five characters after the separator.
    int commaIndex = s.indexOf(", ");
    Spannable spannable= new SpannableString(s);
    ForegroundColorSpan fcs =new ForegroundColorSpan(Color.RED);
    spannable.setSpan(fcs, 0, commaIndex-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannable.setSpan(new AbsoluteSizeSpan(30,true), 0, commaIndex-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    ForegroundColorSpan fcs2 =new ForegroundColorSpan(Color.RED);
    spannable.setSpan(fcs2, commaIndex+2, commaIndex+7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannable.setSpan(new AbsoluteSizeSpan(30,true), commaIndex+2, commaIndex+7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    return spannable;
  }

  /**
   * The fragment passes itself here; rows bound while this is null get no accept-button handler.
   */
  public void setOnOrderAcceptClickedListener(OnOrderAcceptClickedListener onOrderAcceptClickedListener) {
    this.onOrderAcceptClickedListener = onOrderAcceptClickedListener;
  }

  /**
   * Read on the next bind of each row, so rows already drawn keep their old values until the list
   * redraws them.
   */
  public void setCabType(CabType cabType) {
    this.cabType = cabType;
  }
}
