/*
 * Shows notice titles in a RecyclerView and highlights one position as the selected one. Titles
 * are URL-decoded before display. Tapping a title only reports its position to an optional
 * listener. The highlight moves only when setSelectedIndex is called, and that call redraws every
 * row.
 */
package com.brabevio.sdk.oversea.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brabevio.sdk.oversea.core.common.entity.NoticeData;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder> {

    private ArrayList<NoticeData> notices = new ArrayList<>();
    /**
     * Starts at 0, so the first notice is highlighted before any selection. No bounds check is
     * made, so an index outside the list highlights no row.
     */
    private int selectedIndex = 0;
    private Context context;
    private NoticeSelectListener selectListener;

    public NoticeAdapter(Context context, ArrayList<NoticeData> notices) {
        this.context = context;
        this.notices = notices;
    }

    @NonNull
    @Override
    public NoticeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                ResourcesUtils.getLayoutID("turing_sdk_notice_recycler_item", context), null);
        return new NoticeViewHolder(view);
    }

    /**
     * Calls notifyDataSetChanged because both the old and the new selected rows need rebinding;
     * moving from 0 to 3 recolors rows 0 and 3.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull NoticeViewHolder holder, final int position) {
        String title = notices.get(position).getTitle();
        try {
            // "News%21" becomes "News!"; if the charset throws, the raw title stays.
            title = URLDecoder.decode(title,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        holder.titleView.setText(title);
        // The selected item uses inverted colors
        if(selectedIndex == position) {
            holder.titleView.setBackgroundColor(ResourcesUtils.getColor("turing_sdk_color_blue_bg", context));
            holder.titleView.setTextColor(ResourcesUtils.getColor("turing_sdk_color_white_bg", context));
        } else {
            holder.titleView.setBackgroundColor(ResourcesUtils.getColor("turing_sdk_color_white_bg", context));
            holder.titleView.setTextColor(ResourcesUtils.getColor("turing_sdk_color_blue_bg", context));
        }
        // The tap itself leaves selectedIndex alone; changing the highlight needs a call to
        // setSelectedIndex, for instance from the listener.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectListener != null) {
                    selectListener.onSelect(position);
                }
            }
        });
    }

    public void setSelectListener(NoticeSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    public class NoticeViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public NoticeViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourcesUtils.getID("title_item", context));
        }
    }

    /**
     * Receives the bound position of the tapped title.
     */
    public interface NoticeSelectListener {
        void onSelect(int index);
    }

}
