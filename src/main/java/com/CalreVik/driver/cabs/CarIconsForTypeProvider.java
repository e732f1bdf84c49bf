/*
 * Maps a cab type string to a drawable resource id using a fixed table filled once in a static
 * block.
 */
package com.CalreVik.driver.cabs;

import com.CalreVik.driver.R;

import java.util.HashMap;
import java.util.Map;

public class CarIconsForTypeProvider {

    /**
     * Matches keys exactly and is case-sensitive, so "Economy" misses. Null, empty or unknown
     * types fall back to the "taxi" entry, as do stored ids of 0 or -1.
     */
    public int getIconDrawableResIdForType(String type) {

        if (type == null || type.isEmpty()) {
            return icons.get("taxi");
        } else if (icons.get(type) == null) {
            return icons.get("taxi");
        } else {
            // Safe to unbox here because the null case was handled above.
            int icon = icons.get(type);
            if (icon == 0 || icon == -1) {
                return icons.get("taxi");
            }
            return icon;
        }
    }

    /**
     * Several keys share one drawable, for example all three spellings of mini oway.
     */
    private static Map<String, Integer> icons;

    static {
        icons = new HashMap<>();
        icons.put("economy", R.drawable.map_cab_type_1);
        icons.put("economy_plus", R.drawable.map_cab_type_2);
        icons.put("regular", R.drawable.map_cab_type_4);
        icons.put("regular_plus", R.drawable.map_cab_type_5);
        icons.put("premium", R.drawable.map_cab_type_3);
        icons.put("premium_plus", R.drawable.map_cab_type_3);

        icons.put("bike", R.drawable.ic_bike);
        icons.put("auto", R.drawable.ic_auto_map);
        icons.put("office", R.drawable.ic_auto_map);
        icons.put("taxi", R.drawable.ic_cab_taxi);
        icons.put("minioway", R.drawable.ic_mini_oway);
        icons.put("mini oway", R.drawable.ic_mini_oway);
        icons.put("mini_oway", R.drawable.ic_mini_oway);
        icons.put("air_cab", R.drawable.ic_airport_taxi);
        icons.put("corporate", R.drawable.ic_corporate_taxi);
        icons.put("prime", R.drawable.ic_cab_prime);

    }
}
