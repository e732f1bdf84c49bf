/*
 * Connects EditProfileActivity to its layout. The constructor looks up each view by id under a
 * root view, casts it to the field's type and stores it on the activity. It also attaches
 * debounced click listeners that call backToPrevious, showRegistrationDetails and updateProfiles.
 * unbind undoes this: it nulls every field and detaches the three listeners, and it may run only
 * once per binding.
 */
package com.CalreVik.driver.ui.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;

public class EditProfileActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings were already released.
   */
  private EditProfileActivity target;

  /**
   * Holds the previous button so unbind can detach its listener; the next two fields do the same
   * for the next and register buttons.
   */
  private View view7f0902cd;

  private View view7f0902f1;

  private View view7f0902ed;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's content can be
   * found.
   */
  public EditProfileActivity_ViewBinding(EditProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditProfileActivity_ViewBinding(final EditProfileActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception if the id is missing or the view has the wrong type,
    // rather than leaving the field null; the quoted text names the field in that error.
    target.register_details = Utils.findRequiredViewAsType(source, R.id.register_details, "field 'register_details'", RelativeLayout.class);
    target.profile_details = Utils.findRequiredViewAsType(source, R.id.profile_details, "field 'profile_details'", RelativeLayout.class);
    target.country_list = Utils.findRequiredViewAsType(source, R.id.country_list, "field 'country_list'", Spinner.class);
    target.city_list = Utils.findRequiredViewAsType(source, R.id.city_list, "field 'city_list'", Spinner.class);
    target.cab_types = Utils.findRequiredViewAsType(source, R.id.cab_types, "field 'cab_types'", Spinner.class);
    target.company_name = Utils.findRequiredViewAsType(source, R.id.company_name, "field 'company_name'", Spinner.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.date_of_birth = Utils.findRequiredViewAsType(source, R.id.date_of_birth, "field 'date_of_birth'", EditText.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", EditText.class);
    target.language_list = Utils.findRequiredViewAsType(source, R.id.language_list, "field 'language_list'", Spinner.class);
    target.img_upload = Utils.findRequiredViewAsType(source, R.id.img_upload, "field 'img_upload'", ImageView.class);
    target.identifier = Utils.findRequiredViewAsType(source, R.id.identifier, "field 'identifier'", EditText.class);
    target.registration = Utils.findRequiredViewAsType(source, R.id.registration, "field 'registration'", EditText.class);
    target.car = Utils.findRequiredViewAsType(source, R.id.car, "field 'car'", EditText.class);
    target.spinner_year = Utils.findRequiredViewAsType(source, R.id.spinner_year, "field 'spinner_year'", Spinner.class);
    target.vehicle_number = Utils.findRequiredViewAsType(source, R.id.vehicle_number, "field 'vehicle_number'", EditText.class);
    target.spinner_plate_type = Utils.findRequiredViewAsType(source, R.id.spinner_plate_type, "field 'spinner_plate_type'", Spinner.class);
    target.plate_letters_title = Utils.findRequiredViewAsType(source, R.id.plate_letters_title, "field 'plate_letters_title'", TableRow.class);
    target.plate_letters_list = Utils.findRequiredViewAsType(source, R.id.plate_letters_list, "field 'plate_letters_list'", TableRow.class);
    target.plate_left = Utils.findRequiredViewAsType(source, R.id.plate_left, "field 'plate_left'", EditText.class);
    target.plate_middle = Utils.findRequiredViewAsType(source, R.id.plate_middle, "field 'plate_middle'", EditText.class);
    target.plate_right = Utils.findRequiredViewAsType(source, R.id.plate_right, "field 'plate_right'", EditText.class);
    target.plate_number = Utils.findRequiredViewAsType(source, R.id.plate_number, "field 'plate_number'", EditText.class);
    target.img_upload2 = Utils.findRequiredViewAsType(source, R.id.img_upload2, "field 'img_upload2'", ImageView.class);
    target.img_upload3 = Utils.findRequiredViewAsType(source, R.id.img_upload3, "field 'img_upload3'", ImageView.class);
    // The debouncing listener drops a repeat click that arrives before it re-enables, so a quick
    // double tap calls backToPrevious once.
    view = Utils.findRequiredView(source, R.id.previous, "method 'backToPrevious'");
    view7f0902cd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToPrevious();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_next, "method 'showRegistrationDetails'");
    view7f0902f1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showRegistrationDetails();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_button, "method 'updateProfiles'");
    view7f0902ed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateProfiles();
      }
    });
  }

  /**
   * A second call throws IllegalStateException, because target is nulled on the first call.
   */
  @Override
  public void unbind() {
    EditProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views.
    target.register_details = null;
    target.profile_details = null;
    target.country_list = null;
    target.city_list = null;
    target.cab_types = null;
    target.company_name = null;
    target.name = null;
    target.username = null;
    target.password = null;
    target.email = null;
    target.date_of_birth = null;
    target.phone = null;
    target.language_list = null;
    target.img_upload = null;
    target.identifier = null;
    target.registration = null;
    target.car = null;
    target.spinner_year = null;
    target.vehicle_number = null;
    target.spinner_plate_type = null;
    target.plate_letters_title = null;
    target.plate_letters_list = null;
    target.plate_left = null;
    target.plate_middle = null;
    target.plate_right = null;
    target.plate_number = null;
    target.img_upload2 = null;
    target.img_upload3 = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // activity reachable.
    view7f0902cd.setOnClickListener(null);
    view7f0902cd = null;
    view7f0902f1.setOnClickListener(null);
    view7f0902f1 = null;
    view7f0902ed.setOnClickListener(null);
    view7f0902ed = null;
  }
}
