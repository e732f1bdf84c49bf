package com.CalreVik.driver.ui.registration.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.CalreVik.driver.R;
import com.CalreVik.driver.entity.CabType;

import java.util.List;

/**
 * Spinner of a city's cab types, each shown by its display name. Position 0 is a "choose the cab
 * type" prompt: it is put at the head of the given list itself (once), because RegistrationActivity
 * treats position 0 as nothing chosen and reads the chosen cab type from that same list by the
 * spinner position.
 */
public class CabsListAdapter extends ArrayAdapter<CabType> {

    public CabsListAdapter(Context context, int resource, List<CabType> cabTypes) {
        super(context, resource, withPrompt(context, cabTypes));
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * The prompt is the only entry without a category; every cab type from the server has one.
     */
    private static List<CabType> withPrompt(Context context, List<CabType> cabTypes) {
        if (cabTypes.isEmpty() || cabTypes.get(0).getCategory() != null) {
            CabType prompt = new CabType();
            prompt.setDisplayCategoryName(context.getString(R.string.please_choose_the_cab_type));
            cabTypes.add(0, prompt);
        }
        return cabTypes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getDisplayCategoryName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getDisplayCategoryName());
        return view;
    }
}
