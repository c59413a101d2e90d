/*
 * Binds GiftData entries to RecyclerView rows with a name, a contact line and an action button
 * whose label and background depend on whether the gift was received. The button and the row body
 * report to two separate optional listeners. The button passes only the gift id, while the row
 * passes the whole entry. updateGifts swaps the list and redraws all rows, and the adapter itself
 * changes no gift state.
 */
package com.brabevio.sdk.oversea.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brabevio.sdk.oversea.core.common.entity.GiftData;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.util.ArrayList;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {

    private ArrayList<GiftData> gifts = new ArrayList<>();
    private Context context;
    /**
     * Both listeners are optional; a tap made while the matching listener is null does nothing.
     */
    private GiftReceiveListener receiveListener;
    private GiftDetailListener detailListener;

    public GiftAdapter(Context context, ArrayList<GiftData> gifts) {
        this.context = context;
        this.gifts = gifts;
    }

    @NonNull
    @Override
    public GiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                ResourcesUtils.getLayoutID("turing_sdk_gift_item", context), null);
        return new GiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GiftViewHolder holder, final int position) {
        // Status "0" means the gift has not been received yet
        if(gifts.get(position).getRe_status().equals("0")) {
            // The status is compared as text, so only exactly "0" shows the receive label on a
            // blue background. A value such as "00" or "1" falls to the copy label on gray.
            holder.copyView.setText(ResourcesUtils.getString("turing_sdk_receive", context));
            holder.copyView.setBackgroundResource(ResourcesUtils.getDrawableID("turing_sdk_small_blue_bg", context));
        } else {
            holder.copyView.setText(ResourcesUtils.getString("turing_sdk_copy", context));
            holder.copyView.setBackgroundResource(ResourcesUtils.getDrawableID("turing_sdk_small_gray_bg", context));
        }
        holder.titleView.setText(gifts.get(position).getPack_name());
        holder.infoView.setText(gifts.get(position).getPack_contact());

        // The same id reaches onReceive in both states. Telling receive from copy is left to the
        // listener, which can check the gift's status.
        holder.copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(receiveListener != null) {
                    receiveListener.onReceive(gifts.get(position).getId());
                }
            }
        });

        // A tap anywhere on the row layout hands over the full GiftData, looked up by the position
        // captured at bind time.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(detailListener != null) {
                    detailListener.onDetail(gifts.get(position));
                }
            }
        });
    }

    public void setReceiveListener(GiftReceiveListener listener) {
        this.receiveListener = listener;
    }

    public void setDetailListener(GiftDetailListener listener) {
        this.detailListener = listener;
    }

    /**
     * Replaces the list by reference and calls notifyDataSetChanged, so every visible row is
     * rebound and gets fresh click listeners.
     */
    public void updateGifts(ArrayList<GiftData> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    /**
     * An inner class, so the id lookups in its constructor can use the adapter's context.
     */
    public class GiftViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView copyView;
        private TextView infoView;
        private LinearLayout itemLayout;

        public GiftViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourcesUtils.getID("gift_title", context));
            copyView = itemView.findViewById(ResourcesUtils.getID("copy", context));
            infoView = itemView.findViewById(ResourcesUtils.getID("gift_info", context));
            itemLayout = itemView.findViewById(ResourcesUtils.getID("item_layout", context));
        }
    }

    /**
     * Receives the tapped gift's id string.
     */
    public interface GiftReceiveListener {
        void onReceive(String id);
    }

    /**
     * Receives the whole GiftData of the tapped row.
     */
    public interface GiftDetailListener {
        void onDetail(GiftData data);
    }

}
