/*
 * Supplies place suggestions to an autocomplete list. The filter runs Places.autocomplete with the
 * typed text and the stored location on the filter's worker thread and blocks for the first list
 * it emits. publishResults then runs on the UI thread, swaps in that list and notifies the view.
 * getView shows each suggestion's description in a recycled row. The location is whatever
 * setLocation last stored, or null if it was never called.
 */
package com.CalreVik.driver.ui.meter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.CalreVik.driver.R;
import com.CalreVik.driver.entity.Suggestion;
import com.CalreVik.driver.places.Places;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Inject;

import java.util.List;

public class PlacesAdapter extends BaseAdapter implements Filterable {

    @Inject
    private Places places;

    @Inject
    private LoginPreferences loginPreferences;

    @Inject
    private LayoutInflater layoutInflater;

    @Inject
    private Context context;

    /**
     * Null until the first result is published; getCount treats null as empty, but getItem needs a
     * list to be present.
     */
    private List<Suggestion> suggestions;

    /**
     * Passed unchanged to every autocomplete query.
     */
    private LatLng location;

    @Override
    public int getCount() {
        return suggestions != null ? suggestions.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A cleared input arrives as null and is queried as an empty string rather than
                // skipped.
                if (constraint == null) {
                    constraint = "";
                }
                // toBlocking().first() holds the filter thread until the observable emits one
                // list; an observable that completes without emitting makes it throw.
                final List<Suggestion> suggestions = places.autocomplete("", "",
                        constraint.toString(), location)
                        .toBlocking()
                        .first();

                // Every returned suggestion is marked as needing no geocoding.
                for (Suggestion s : suggestions) {
                    s.setIsNeedGeocoding(false);
                }

                results.values = suggestions;
                results.count = suggestions.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // A null result keeps the previous list, but a zero-count result still replaces it
                // before the view is invalidated.
                if (results != null) {
                    suggestions = (List<Suggestion>) results.values;
                }
                // With at least one suggestion the list redraws; with none,
                // notifyDataSetInvalidated tells the view the data is no longer valid.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    public LatLng getLocation() {
        return location;
    }

    @Override
    public Suggestion getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled row is given; the holder stored as the tag spares
        // findViewById on reused rows.
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.item_places_autocomplete, parent, false);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            holder = new ViewHolder();
            holder.title = title;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Suggestion suggestion = getItem(position);
        holder.title.setText(suggestion.getDescription());
        return convertView;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    private static class ViewHolder {
        TextView title;
    }

}
