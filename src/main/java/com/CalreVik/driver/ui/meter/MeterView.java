/*
 * Declares the screen operations a meter presenter drives: closing with a finish response, showing
 * or hiding the time, distance and fare widgets, updating those readings, placing cab and
 * destination markers, loading and error states, and dialogs for extras, chat and call
 * confirmation. Widget maps lowercase names to its constants through a static table filled once
 * when the enum class loads.
 */
package com.CalreVik.driver.ui.meter;

import com.CalreVik.driver.base.mvp.MvpView;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.OrderFinish;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.google.android.gms.maps.model.LatLng;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public interface MeterView extends MvpView {

	void closeMeter(OrderFinish.Response r);

	void showWidgets(EnumSet<Widget> widgets);

	void hideWidgets(EnumSet<Widget> widgets);

	void startNavigationProgress(boolean byCar);

	void showTime(String time);

	void showDistance(String distanceInKilometers);

	void showFare(String fareInCurrency);

	void hideNavigationProgress();

	void showCab(LatLng latLng, float rotation);

	void showDestination(String place);

	void showDestinationMarker(LatLng latLng, String place);

	void showOffline(OrderFinish orderFinish);

	void showError(String message);

	void showLoading();

	void hideLoading();

	void goBackHome();

	void showChargeExtrasPopup(double tollAmountDouble,
                               double gratuityDouble);

	void showChatMessage(Order currentOrder, LoginPreferences preferences);

	void showCallConfirm(String message);

	public enum Widget {
		Time("time"), Distance("distance"), Fare("fare");

		/**
		 * Holds every constant, so passing it to showWidgets or hideWidgets acts on all three
		 * widgets at once.
		 */
		public static final EnumSet<Widget> ALL_WIDGETS = EnumSet
				.allOf(Widget.class);
		private static final Map<String, Widget> widgets = new HashMap<String, Widget>();
		static {
			for (Widget widget : values()) {
				widgets.put(widget.widgetName, widget);
			}
		}
		private final String widgetName;

		Widget(String widgetName) {
			this.widgetName = widgetName;
		}

		/**
		 * Exact, case-sensitive lookup: "fare" gives Fare, while "Fare" or any unknown name gives
		 * null.
		 */
		public static Widget findWidgetByName(String widgetName) {
			return widgets.get(widgetName);
		}
	}

}
