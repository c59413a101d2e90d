/*
 * Gives a ListView the same notice-title display and selection highlight. A row is inflated once
 * and keeps its title view in a holder stored in the tag, and getView recolors it each time
 * according to selectedIndex. No click handling is registered here, so the selection changes only
 * through setSelectedIndex.
 */
package com.brabevio.sdk.oversea.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.common.entity.NoticeData;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class NoticeListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NoticeData> notices = new ArrayList<>();
    /**
     * Reassigned on every getView call to the current row's holder and never read from one call to
     * the next.
     */
    private NoticeItemHolder holder;
    /**
     * Defaults to 0, which highlights the first row; an out-of-range value highlights no row.
     */
    private int selectedIndex = 0;

    public NoticeListAdapter(Context context, ArrayList<NoticeData> notices) {
        this.context = context;
        this.notices = notices;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public NoticeData getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A recycled view already carries its holder in the tag, so findViewById runs only when a
        // row is first inflated.
        if(view == null) {
            view = LayoutInflater.from(context).inflate(
                    ResourcesUtils.getLayoutID("turing_sdk_notice_item", context), null);
            holder = new NoticeItemHolder();
            holder.titleView = view.findViewById(ResourcesUtils.getID("title_item", context));
            view.setTag(holder);
        } else {
            holder = (NoticeItemHolder) view.getTag();
        }

        String title = notices.get(position).getTitle();
        try {
            // Decoding turns "%20" or "+" into a space; if the charset is unsupported the raw
            // title is shown.
            title = URLDecoder.decode(title,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        holder.titleView.setText(title);
        // Both background and text color are set in each branch, so a recycled row never keeps the
        // previous highlight.
        if(selectedIndex == position) {
            holder.titleView.setBackgroundColor(ResourcesUtils.getColor("turing_sdk_color_blue_bg", context));
            holder.titleView.setTextColor(ResourcesUtils.getColor("turing_sdk_color_white_bg", context));
        } else {
            holder.titleView.setBackgroundColor(ResourcesUtils.getColor("turing_sdk_color_white_bg", context));
            holder.titleView.setTextColor(ResourcesUtils.getColor("turing_sdk_color_blue_bg", context));
        }
        return view;
    }

    /**
     * notifyDataSetChanged makes the ListView call getView again for the visible rows, which
     * applies the new highlight.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public class NoticeItemHolder {
        public TextView titleView;
    }
}
