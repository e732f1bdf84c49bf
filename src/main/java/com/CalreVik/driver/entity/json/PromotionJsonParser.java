/*
 * Builds a Promotion from optional discount and fare keys. Each key is read only when present, and
 * each value found also switches on the matching promo flag. An object with no recognised keys
 * yields a Promotion on which this code sets no flags, and several discount kinds can be flagged
 * at once.
 */
package com.CalreVik.driver.entity.json;

import com.CalreVik.driver.entity.Promotion;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionJsonParser implements JsonParser<Promotion> {

	@Override
	public Promotion parse(JSONObject jsonObject) throws JSONException {

		Promotion promotion = new Promotion();
		if (jsonObject.has("title"))
			promotion.setTitle(jsonObject.getString("title"));

		if (jsonObject.has("label_text"))
			promotion.setLabelText(jsonObject.getString("label_text"));

		if (jsonObject.has("discount_percent")) {
			promotion.setPercentDiscount((float) jsonObject
					.getDouble("discount_percent"));
			promotion.setPercentDiscountPromo(true);
		}

		if (jsonObject.has("discount_fix")) {
			promotion.setFixedDiscount((float) jsonObject
					.getDouble("discount_fix"));
			promotion.setFixedDiscountPromo(true);
		}

		if (jsonObject.has("discount_fee")) {
			promotion.setFeeDiscount((float) jsonObject
					.getDouble("discount_fee"));
			promotion.setFeeDiscountPromo(true);
		}
		// All four fare keys share one flag: any one of initial_day_fare, initial_night_fare,
		// night_fare or day_fare marks the promotion as a cab-category promo. Every value here is
		// narrowed from double to float.
		if (jsonObject.has("initial_day_fare")) {
			promotion.setPromoInitialDay((float) jsonObject
					.getDouble("initial_day_fare"));
			promotion.setCabCategoryPromo(true);
		}
		if (jsonObject.has("initial_night_fare")) {
			promotion.setPromoInitialNight((float) jsonObject
					.getDouble("initial_night_fare"));
			promotion.setCabCategoryPromo(true);
		}
		if (jsonObject.has("night_fare")) {
			promotion.setPromoPerKmNight((float) jsonObject
					.getDouble("night_fare"));
			promotion.setCabCategoryPromo(true);
		}
		if (jsonObject.has("day_fare")) {
			promotion.setPromoPerKmDay((float) jsonObject
					.getDouble("day_fare"));
			promotion.setCabCategoryPromo(true);
		}

		return promotion;
	}

}
