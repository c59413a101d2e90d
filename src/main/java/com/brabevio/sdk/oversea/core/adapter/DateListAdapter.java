/*
 * Supplies the rows of an Android list from a list of TRListDate entries, one row per entry. Each
 * row is a two-column layout that is inflated once and then reused through a holder stored in the
 * view's tag. The type value given to the constructor picks which entry field fills the left
 * column and whether the number appears on the right. Rows for any other type value keep whatever
 * text they had.
 */
package com.brabevio.sdk.oversea.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.common.entity.TRListDate;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.widget.DateListType;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.util.ArrayList;

public class DateListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Replaced by the constructor argument, so getCount and getView read the caller's own list.
     */
    private ArrayList<TRListDate> dates = new ArrayList<>();
    /**
     * Compared against the DateListType constants in getView; no setter exists, so it is fixed for
     * the adapter's lifetime.
     */
    private int dateType;
    /**
     * Points at the holder of the row getView is currently filling; each call overwrites it before
     * use.
     */
    private DateViewHolder holder;

    public DateListAdapter(Context context, int dateType, ArrayList<TRListDate> dates) {
        this.context = context;
        this.dateType = dateType;
        this.dates = dates;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public TRListDate getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A null view means a fresh row, so the layout is inflated and its two text views are
        // found once and kept in the tag. A recycled view skips the lookup and reads its holder
        // back from the tag.
        if(view == null) {
            view = LayoutInflater.from(context).inflate(
                    ResourcesUtils.getLayoutID("turing_sdk_list_date", context), null);
            holder = new DateViewHolder();
            LinearLayout itemLayout = view.findViewById(ResourcesUtils.getID("tr_list_date", context));
            holder.leftView = view.findViewById(ResourcesUtils.getID("tr_date_left", context));
            holder.rightView = view.findViewById(ResourcesUtils.getID("tr_date_right", context));
            view.setTag(holder);
        } else {
            holder = (DateViewHolder) view.getTag();
        }

        // Only the country/number type fills the right column
        if(dateType == DateListType.TYPE_COUNTRY) {
            holder.leftView.setText(dates.get(position).getCountry());
        } else if(dateType == DateListType.TYPE_COUNTRY_NUMBER) {
            holder.leftView.setText(dates.get(position).getCountry());
            // The number is turned into text by appending an empty string, so a number 86 shows as
            // "86".
            holder.rightView.setText(dates.get(position).getNumber() + "");
            return view;
        } else if(dateType == DateListType.TYPE_COMMUNICATION) {
            holder.leftView.setText(dates.get(position).getCommunication());
        } else {
            // An unknown type changes neither column, so a recycled row keeps the text of the row
            // it last showed.
            return view;
        }
        // The single-value types blank the right column so that it shows nothing next to the left
        // text.
        holder.rightView.setText("");
        return view;
    }

    class DateViewHolder {
        public TextView leftView;
        public TextView rightView;
    }
}
