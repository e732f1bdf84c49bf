/*
 * Connects HeaderFragment to the views of its inflated toolbar layout. The constructor looks up
 * each view by id, stores four of them in the fragment's fields and routes clicks on five of them
 * to the fragment's handler methods. ButterKnife.bind in HeaderFragment.onViewCreated creates this
 * object, and unbind reverses every field and listener assignment and may run only once.
 */
package com.CalreVik.driver.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.CalreVik.driver.R;

public class HeaderFragment_ViewBinding implements Unbinder {
  private HeaderFragment target;

  /**
   * Kept so unbind can remove the click listeners; the slide button has no field in the fragment
   * but still needs its listener cleared.
   */
  private View busyView;
  private View freeView;
  private View languageView;
  private View languageMView;
  private View slideMenuView;

  public HeaderFragment_ViewBinding(final HeaderFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, quoting this description, when the layout
    // lacks the id; castView throws likewise when the view is not the stated type.
    view = Utils.findRequiredView(source, R.id.busy_button, "field 'busyButton' and method 'onBusyClick'");
    target.busyButton = Utils.castView(view, R.id.busy_button, "field 'busyButton'", TextView.class);
    busyView = view;
    // DebouncingOnClickListener drops a further click that arrives before the main thread has
    // finished the previous one, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBusyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.free_button, "field 'freeButton' and method 'onFreeClick'");
    target.freeButton = Utils.castView(view, R.id.free_button, "field 'freeButton'", TextView.class);
    freeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFreeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_language, "field 'languageIV' and method 'goToChangeLanguage'");
    target.languageIV = Utils.castView(view, R.id.btn_language, "field 'languageIV'", ImageView.class);
    languageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToChangeLanguage();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_language_mm, "field 'languageMIV' and method 'goToChangeMLanguage'");
    target.languageMIV = Utils.castView(view, R.id.btn_language_mm, "field 'languageMIV'", ImageView.class);
    languageMView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToChangeMLanguage();
      }
    });
    view = Utils.findRequiredView(source, R.id.slide_bar_button, "method 'onSlideMenuButtonClick'");
    slideMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSlideMenuButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    HeaderFragment target = this.target;
    // A second unbind fails fast here instead of reaching the nulled view references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.busyButton = null;
    target.freeButton = null;
    target.languageIV = null;
    target.languageMIV = null;

    // Clearing listeners drops the anonymous classes that hold the fragment, so these views no
    // longer keep it reachable.
    busyView.setOnClickListener(null);
    busyView = null;
    freeView.setOnClickListener(null);
    freeView = null;
    languageView.setOnClickListener(null);
    languageView = null;
    languageMView.setOnClickListener(null);
    languageMView = null;
    slideMenuView.setOnClickListener(null);
    slideMenuView = null;
  }
}
