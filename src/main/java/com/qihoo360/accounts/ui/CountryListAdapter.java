/*
 * Adapter for a country list in which some rows are group headers and the rest are countries, with
 * two row types and a SectionIndexer for fast scrolling. Each getSections call rebuilds two maps,
 * one from section index to first position and one from position to section index.
 * getPositionForSection and getSectionForPosition only read those maps, so getSections must run
 * before either of them. Row views are recycled through holders stored as view tags.
 */
package com.qihoo360.accounts.ui;

import accountx.AccountResources;
import accountx.CountryCode;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CountryListAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private List<CountryCode> countries;
    
    /**
     * Filled only by getSections and null before its first call.
     */
    private SparseIntArray sectionPositions;
    private SparseIntArray sectionByPosition;

    public CountryListAdapter(Context context, List<CountryCode> countries) {
        this.context = context;
        this.countries = countries;
    }

    private View createCountryView(final int position, View convertView, ViewGroup parent) {
        CountryViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    AccountResources.LayoutRes.qihoo_accounts_country_item_view, parent, false);

            holder = new CountryViewHolder();
            holder.countryName = (TextView) convertView.findViewById(AccountResources.IdRes.qihoo_accounts_country_name);
            holder.countryCode = (TextView) convertView.findViewById(AccountResources.IdRes.qihoo_accounts_country_code);

            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
        }

        CountryCode country = countries.get(position);
        holder.countryName.setText(country.getName().trim());
        holder.countryCode.setText(country.getCode().trim());

        return convertView;
    }

    private View createGroupView(final int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    AccountResources.LayoutRes.qihoo_accounts_country_group_item_view, parent, false);

            holder = new GroupViewHolder();
            holder.groupName = (TextView) convertView.findViewById(AccountResources.IdRes.qihoo_accounts_country_group_name);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.groupName.setText(countries.get(position).getGroupName());

        return convertView;
    }
    
    public CountryCode getCountry(int position) {
        if (countries == null) {
            return null;
        }
        return countries.get(position);
    }

    /**
     * A list is taken only while none is set, so a later call with a list already present has no
     * effect.
     */
    public void setCountries(List<CountryCode> countries) {
        if (this.countries == null) {
            this.countries = countries;
        }
    }

    @Override
    public int getCount() {
        return countries == null ? 0 : countries.size();
    }

    @Override
    public Object getItem(int position) {
        return getCountry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are type 0 and countries type 1, matching getViewTypeCount of 2 and the branch
        // in getView; with no list, every position reports 0.
        if (countries == null) {
            return 0;
        }
        return countries.get(position).isGroupHeader() ? 0 : 1;
    }

    @Override
    public int getPositionForSection(int section) {
        // SparseIntArray.get returns 0 for a missing key, so an unknown section or position
        // resolves to 0.
        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionByPosition.get(position);
    }

    /**
     * Section 0 is always the localized common label at position 0, whatever row 0's group name
     * is, and the loop starts at row 1. A new section starts whenever a row's group name differs
     * from the last title. Example: rows 1-3 in group A and row 4 in B give sections [common, A,
     * B], sectionPositions {0:0, 1:1, 2:4} and sectionByPosition {0:0, 1:1, 2:1, 3:1, 4:2}.
     */
    @Override
    public Object[] getSections() {
        sectionPositions = new SparseIntArray();
        sectionByPosition = new SparseIntArray();
        
        int count = getCount();
        List<String> sections = new ArrayList<String>();
        sections.add(context.getResources().getString(AccountResources.StringRes.qihoo_accounts_select_country_common));
        sectionPositions.put(0, 0);
        sectionByPosition.put(0, 0);
        for (int i = 1; i < count; i++) {
            String gname = getCountry(i).getGroupName();
            int sectCount = sections.size();
            if (sections.get(sectCount - 1) != null && !sections.get(sectCount - 1).equals(gname)) {
                sections.add(gname);
                sectionPositions.put(sectCount, i);
                sectCount++;
            }
            sectionByPosition.put(i, sectCount - 1);
        }
        return sections.toArray(new String[sections.size()]);
    }

    /**
     * Dispatching on getItemViewType means a recycled convertView comes from the same row type, so
     * its tag casts to the matching holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (countries == null) {
            return null;
        }
        if (getItemViewType(position) == 0) {
            return createGroupView(position, convertView, parent);
        } else {
            return createCountryView(position, convertView, parent);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    static class CountryViewHolder {
        TextView countryName;
        TextView countryCode;
    }

    static class GroupViewHolder {
        TextView groupName;
    }

}
