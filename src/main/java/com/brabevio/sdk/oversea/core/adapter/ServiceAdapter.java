/*
 * Lists service questions in a RecyclerView. Each row shows a decoded title, a status label and a
 * time line whose meaning depends on that status. Unhandled and in-progress entries show the
 * submission time in blue, while handled ones show the reply time in red. Tapping a row opens a
 * QuestionDialog for the entry's id, with no callback to the host, and updateServices replaces the
 * data and redraws every row.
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

import com.brabevio.sdk.oversea.core.common.entity.ServiceData;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login.QuestionDialog;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {

    /**
     * Replaced by the constructor and by updateServices with the caller's list.
     */
    private ArrayList<ServiceData> services = new ArrayList<>();
    private Context context;

    public ServiceAdapter(Context context, ArrayList<ServiceData> services) {
        this.context = context;
        this.services = services;
    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                ResourcesUtils.getLayoutID("turing_sdk_dialog_service_item", context), null);
        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder holder, final int position) {
        String title = services.get(position).getTitle();
        try {
            // Decoding "Where%3F" gives "Where?"; a malformed escape raises
            // IllegalArgumentException, which is caught below.
            holder.titleView.setText(URLDecoder.decode(title,"utf-8"));
        } catch (UnsupportedEncodingException e) {
            // This branch only prints the trace, so the title view keeps its earlier text.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // a stray percent sign: the title shows as sent
            holder.titleView.setText(title);
        }
        // 0 = unhandled, 1 = in progress, 2 = handled
        if(services.get(position).getStatus() == 0) {
            // Statuses 0 and 1 share the blue color and the submission-time line, and differ only
            // in the label text.
            holder.statusView.setTextColor(ResourcesUtils.getColor("turing_sdk_color_blue_bg", context));
            holder.statusView.setText(ResourcesUtils.getString("turing_sdk_unhandle", context));
            holder.timeView.setText(ResourcesUtils.getString("turing_sdk_question_time", context) +
                    services.get(position).getAdd_time());
        } else if(services.get(position).getStatus() == 1) {
            holder.statusView.setTextColor(ResourcesUtils.getColor("turing_sdk_color_blue_bg", context));
            holder.statusView.setText(ResourcesUtils.getString("turing_sdk_handling", context));
            // The label string is joined to add_time as sent, with no formatting done here.
            holder.timeView.setText(ResourcesUtils.getString("turing_sdk_question_time", context) +
                    services.get(position).getAdd_time());
        } else if(services.get(position).getStatus() == 2) {
            holder.statusView.setTextColor(ResourcesUtils.getColor("turing_sdk_color_red_bg", context));
            holder.statusView.setText(ResourcesUtils.getString("turing_sdk_handled", context));
            // Handled entries switch to re_time, so the time line matches the status label. A
            // status outside 0 to 2 sets nothing, leaving the recycled row's previous label and
            // time.
            holder.timeView.setText(ResourcesUtils.getString("turing_sdk_reply_time", context) +
                    services.get(position).getRe_time());
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id becomes text by appending an empty string and is looked up by the
                // position captured at bind time.
                QuestionDialog dialog = new QuestionDialog(context, services.get(position).getId() + "");
                dialog.show();
            }
        });
    }

    /**
     * Takes the list by reference, and notifyDataSetChanged rebinds all rows.
     */
    public void updateServices(ArrayList<ServiceData> services) {
        this.services = services;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    /**
     * An inner class, so its id lookups use the adapter's context; it looks up the same id names
     * as the email rows.
     */
    public class ServiceViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView timeView;
        private TextView statusView;
        private LinearLayout itemLayout;

        public ServiceViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourcesUtils.getID("title", context));
            timeView = itemView.findViewById(ResourcesUtils.getID("time", context));
            statusView = itemView.findViewById(ResourcesUtils.getID("status", context));
            itemLayout = itemView.findViewById(ResourcesUtils.getID("item_layout", context));
        }
    }

}
