/*
 * Binds the profile screen's widgets to fields of a ProfileActivity and hooks up its edit-profile
 * click. The constructor looks up each required view under the given root, stores it in the
 * matching activity field, and then attaches a debouncing click listener that calls
 * goToEditProfileClick. unbind reverses all of this by nulling every field and detaching the
 * listener. It must be called once per binding, after construction.
 */
package com.CalreVik.driver.ui.profile;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView;

import com.CalreVik.driver.R;
import com.CalreVik.driver.ui.widgets.CustomTextView;

public class ProfileActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; null here means the bindings were already cleared,
   * which is how a repeated unbind is detected.
   */
  private ProfileActivity target;

  /**
   * Keeps the edit button so unbind can remove its click listener later.
   */
  private View view7f09019b;

  /**
   * Uses the window's decor view as the lookup root, so the whole activity layout is searched.
   */
  public ProfileActivity_ViewBinding(ProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Utils.findRequiredViewAsType fails when an id is absent or of another type. The layout holding
   * these ids must therefore be inflated into source before this runs. The quoted strings only
   * name the binding for that failure message.
   */
  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    View view;
    target.siv_pict_profile = Utils.findRequiredViewAsType(source, R.id.siv_pict_profile, "field 'siv_pict_profile'", ShapedImageView.class);
    target.iv_edit_profile = Utils.findRequiredViewAsType(source, R.id.iv_edit_profile, "field 'iv_edit_profile'", ImageView.class);
    target.tv_edit_profile = Utils.findRequiredViewAsType(source, R.id.tv_edit_profile, "field 'tv_edit_profile'", CustomTextView.class);
    target.tv_driver_name_profile = Utils.findRequiredViewAsType(source, R.id.tv_driver_name_profile, "field 'tv_driver_name_profile'", CustomTextView.class);
    target.tv_name_car_profile = Utils.findRequiredViewAsType(source, R.id.tv_name_car_profile, "field 'tv_name_car_profile'", CustomTextView.class);
    target.tv_type_car_profile = Utils.findRequiredViewAsType(source, R.id.tv_type_car_profile, "field 'tv_type_car_profile'", CustomTextView.class);
    target.tv_id_driver_profile = Utils.findRequiredViewAsType(source, R.id.tv_id_driver_profile, "field 'tv_id_driver_profile'", CustomTextView.class);
    target.tv_phone_driver_profile = Utils.findRequiredViewAsType(source, R.id.tv_phone_driver_profile, "field 'tv_phone_driver_profile'", CustomTextView.class);
    target.tv_email_driver_profile = Utils.findRequiredViewAsType(source, R.id.tv_email_driver_profile, "field 'tv_email_driver_profile'", CustomTextView.class);
    target.tv_city_driver_profile = Utils.findRequiredViewAsType(source, R.id.tv_city_driver_profile, "field 'tv_city_driver_profile'", CustomTextView.class);
    target.tv_plate_driver_profile = Utils.findRequiredViewAsType(source, R.id.tv_plate_driver_profile, "field 'tv_plate_driver_profile'", CustomTextView.class);
    target.tv_color_plate_driver_profile = Utils.findRequiredViewAsType(source, R.id.tv_color_plate_driver_profile, "field 'tv_color_plate_driver_profile'", CustomTextView.class);
    target.tv_passenger_driver_profile = Utils.findRequiredViewAsType(source, R.id.tv_passenger_driver_profile, "field 'tv_passenger_driver_profile'", CustomTextView.class);
    // The edit button is looked up as a plain View, because only its click is bound and no
    // activity field receives it.
    view = Utils.findRequiredView(source, R.id.edit_profile_button, "method 'goToEditProfileClick'");
    view7f09019b = view;
    // DebouncingOnClickListener drops taps that arrive in quick succession, so a burst of taps
    // calls goToEditProfileClick once rather than several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToEditProfileClick();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // A second unbind on the same binding throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.siv_pict_profile = null;
    target.iv_edit_profile = null;
    target.tv_edit_profile = null;
    target.tv_driver_name_profile = null;
    target.tv_name_car_profile = null;
    target.tv_type_car_profile = null;
    target.tv_id_driver_profile = null;
    target.tv_phone_driver_profile = null;
    target.tv_email_driver_profile = null;
    target.tv_city_driver_profile = null;
    target.tv_plate_driver_profile = null;
    target.tv_color_plate_driver_profile = null;
    target.tv_passenger_driver_profile = null;

    // Detaching the listener drops the anonymous class, which captures target, so the button no
    // longer refers to the activity.
    view7f09019b.setOnClickListener(null);
    view7f09019b = null;
  }
}
