package com.CalreVik.driver.ui.registration.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.CalreVik.driver.R;
import com.CalreVik.driver.entity.Company;
import com.CalreVik.driver.entity.TradeArea;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner of companies whose list is replaced as the city changes. Position 0 is always a "select a
 * company" prompt, which the callers treat as nothing chosen; getCompanies returns the list with
 * that prompt, so its indexes are spinner positions.
 */
public class CompaniesAdapter extends BaseAdapter {

    private final Context context;
    private final List<Company> companies = new ArrayList<>();

    public CompaniesAdapter(Context context) {
        this.context = context;
        updateCompanies(new ArrayList<Company>());
    }

    /**
     * Copies the given companies behind the prompt and redraws the spinner.
     */
    public void updateCompanies(List<Company> newCompanies) {
        companies.clear();
        companies.add(new Company(0, context.getString(R.string.registration_please_select_company), new ArrayList<TradeArea>()));
        companies.addAll(newCompanies);
        notifyDataSetChanged();
    }

    public List<Company> getCompanies() {
        return companies;
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Company getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return companies.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindName(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindName(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindName(int position, View convertView, ViewGroup parent, int layout) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(getItem(position).getName());
        return view;
    }
}
