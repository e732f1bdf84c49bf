/*
 * Shows the driver's average rating as text and stars, with a list of rider feedback underneath.
 * onCreate finds the views and starts loader 0. FeedbackLoader fetches a JSON object from the
 * server on a background thread and yields null on any exception. onLoadFinished parses that
 * object into feedbackArray and hides the loading view, then initAdapterOrTextView shows either
 * the list or the no-feedback text.
 */
package com.CalreVik.driver.ui.ratings;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.CalreVik.driver.R;
import com.CalreVik.driver.RoboAsyncTaskLoader;
import com.CalreVik.driver.api.GetJsonFromServerManager;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.BaseNavigatedActivity;
import com.CalreVik.driver.entity.FeedbackModel;
import com.CalreVik.driver.ui.ratings.adapters.RatingFeedbackAdapter;
import com.CalreVik.driver.utils.DecimalFormating;
import com.CalreVik.driver.utils.SetFont;
import com.google.inject.Inject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverRatingActivity extends BaseNavigatedActivity implements
    androidx.loader.app.LoaderManager.LoaderCallbacks<JSONObject> {
  private LinearLayout loadingLayout;
  private LinearLayout dataLayout;
  private ListView feedbacksListView;
  /**
   * Rebuilt from scratch on every load result and handed to the list adapter.
   */
  private ArrayList<FeedbackModel> feedbackArray;
  private TextView rating;
  private LinearLayout driverRating;


  @Override
  protected ActivityLabel getLabelFromCurrentActivity() {
    return ActivityLabel.DRIVER_RATING_ACTIVITY;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_driver_rating);
    rating = (TextView) findViewById(R.id.main_driver_rating);
    driverRating = (LinearLayout) findViewById(R.id.stars_rating_layout);
    feedbacksListView = (ListView) findViewById(R.id.feedback_listview);
    // Removing the divider and zeroing its height leaves rows flush against each other.
    feedbacksListView.setDivider(null);
    feedbacksListView.setDividerHeight(0);
    dataLayout = (LinearLayout) findViewById(R.id.data_layout);
    loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
    // initLoader reuses an existing loader with id 0 if there is one, so a recreated activity
    // reattaches instead of starting a second download.
    getSupportLoaderManager().initLoader(0, null, this);
    SetFont.setRobotoRegular(this, rating);
  }

  @Override
  public androidx.loader.content.Loader<JSONObject> onCreateLoader(int id, Bundle args) {
    return new FeedbackLoader(DriverRatingActivity.this);
  }

  @Override
  protected void onPause() {

    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onLoadFinished(androidx.loader.content.Loader<JSONObject> loader, JSONObject rating_data) {
    // A fresh list on each delivery keeps repeated results from appending duplicate rows.
    feedbackArray = new ArrayList<>();
    if (rating_data != null) {
      try {
        // optString gives "" for a missing key, and setIfNotNull also turns a literal "null" into
        // an empty label.
        rating.setText(setIfNotNull(rating_data.optString("average_rating")));
        findViewById(R.id.layout_rating).setVisibility(View.VISIBLE);

        // create rating for driver only once
        if (driverRating.getChildCount() == 0) {
          // The average goes through DecimalFormating before Float.valueOf parses it. The
          // child-count check above keeps a second delivery from adding a second row of stars.
          FeedbackModel.createStars(driverRating, Float.valueOf(setNumberIfNotNull(
                  rating_data.optString("average_rating"))), this, 40);
        }

        JSONArray feedbacks = rating_data.optJSONArray("comments");
        // Walks from the last index down to 0, so the list shows comments in reverse of server
        // order; for three comments the order is 2, 1, 0. A missing comments array makes the start
        // -1, so the body never runs.
        for (int i = (feedbacks == null ? 0 : feedbacks.length()) - 1; i > -1; i--) {
          FeedbackModel tripHistoryModel = new FeedbackModel();
          JSONObject feedbackObject = (JSONObject) feedbacks.get(i);

          String val = setIfNotNull(feedbackObject.optString("comment"));
          // A blank or "null" comment is replaced with the localized no_feedback text, so every
          // row has some feedback line.
          if (val.isEmpty()) {
            val = getString(R.string.no_feedback);
          }
          tripHistoryModel.setOrderFeedback(val);
          tripHistoryModel.setOrderRating(Float.valueOf(setNumberIfNotNull(feedbackObject.optString("rating"))));
          // getLong throws JSONException if requested_pickup_time is missing or not numeric. That
          // ends the loop in the catch, but the items already added are still shown.
          tripHistoryModel.setOrderDate(feedbackObject.getLong("requested_pickup_time"));
          tripHistoryModel.setfeedbackOrderId(setIfNotNull(feedbackObject.optString("order_id")));
          tripHistoryModel.setOrderCurrency(setIfNotNull(feedbackObject.optString("currency")));
          feedbackArray.add(tripHistoryModel);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // The loading view is hidden in every case, including a null result from the loader.
    loadingLayout.setVisibility(View.GONE);
    initAdapterOrTextView(rating_data);
  }

  /**
   * Normalizes server text: null, the literal "null" and "" all become "", and anything else is
   * returned unchanged.
   */
  private String setIfNotNull(String val) {
    return val == null || val.equals("null") || val.isEmpty() ? "" : val;
  }

  private String setNumberIfNotNull(String val) {
    return DecimalFormating.getStringFormatted(DecimalFormating.parseDouble(val));
  }

  private void initAdapterOrTextView(final JSONObject rating_data) {
    // The list is shown whenever data arrived, even with zero comments. The no-feedback text
    // appears only when rating_data is null, since feedbackArray is always empty then.
    if (feedbackArray.size() > 0 || rating_data != null) {
      dataLayout.setVisibility(View.VISIBLE);
      RatingFeedbackAdapter ratingFeedbackAdapter = new RatingFeedbackAdapter(
          DriverRatingActivity.this, feedbackArray);
      feedbacksListView.setAdapter(ratingFeedbackAdapter);
    } else
      findViewById(R.id.tv_no_feedbacks)
          .setVisibility(View.VISIBLE);
  }

  @Override
  public void onLoaderReset(androidx.loader.content.Loader<JSONObject> loader) {

  }

  /**
   * Static nested class, so it holds no reference to the activity across configuration changes.
   */
  public static class FeedbackLoader extends RoboAsyncTaskLoader<JSONObject> {

    @Inject
    private GetJsonFromServerManager getJsonFromServerManager;

    public FeedbackLoader(Context context) {
      super(context);
    }

    @Override
    protected void onStartLoading() {
      super.onStartLoading();
      // Forcing a load on every start fetches fresh data each time the loader starts, rather than
      // keeping an earlier result.
      forceLoad();
    }

    @Override
    public JSONObject loadInBackground() {
      try {
        // Any failure, not only a JSONException, is logged and turned into null, which
        // onLoadFinished treats as no data.
        return getJsonFromServerManager.getFeedbackFromOrders();
      } catch (Exception e) {
        Log.e(FeedbackLoader.class.getName(), "Error during downloading orders", e);
        return null;
      }
    }
  }
}
