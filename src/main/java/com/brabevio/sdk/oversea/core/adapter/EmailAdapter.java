/*
 * Binds EmailData entries to RecyclerView rows showing a decoded title, a send-time line and a
 * read-status label colored by status. Tapping a row opens an EmailContentDialog for that entry's
 * id and title. When that dialog is dismissed, the optional action listener is notified so the
 * host can react. updateEmails swaps in a whole new list and redraws every row.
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

import com.brabevio.sdk.oversea.core.common.entity.EmailData;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login.EmailContentDialog;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class EmailAdapter extends RecyclerView.Adapter<EmailAdapter.EmailViewHolder> {

    /**
     * Replaced by the constructor and by updateEmails with the caller's list; the initial empty
     * list is never read.
     */
    private ArrayList<EmailData> emails = new ArrayList<>();
    private Context context;
    /**
     * Stays null until setActionListener is called; dismissals are ignored while it is null.
     */
    private EmailActionListener listener;

    public EmailAdapter(Context context, ArrayList<EmailData> emails) {
        this.context = context;
        this.emails = emails;
    }

    @NonNull
    @Override
    public EmailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                ResourcesUtils.getLayoutID("turing_sdk_dialog_email_item", context), null);
        return new EmailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EmailViewHolder holder, final int position) {
        // Titles arrive URL-encoded
        String title = emails.get(position).getTitle();
        try {
            // "Hello%20World" shows as "Hello World" and a "+" becomes a space. If
            // UnsupportedEncodingException is thrown, the trace is printed and the title view
            // keeps its earlier text.
            holder.titleView.setText(URLDecoder.decode(title,"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The label string and the times value are joined directly, with no separator or
        // formatting added here.
        holder.timeView.setText(ResourcesUtils.getString("turing_sdk_send_time", context) +
                emails.get(position).getTimes());
        // Status 0 gives a red unread label and 1 a blue read label. Any other value sets neither
        // color nor text, so the label keeps what this holder showed before.
        if(emails.get(position).getStatus() == 0) {
            holder.statusView.setTextColor(ResourcesUtils.getColor("turing_sdk_color_red_bg", context));
            holder.statusView.setText(ResourcesUtils.getString("turing_sdk_unread", context));
        } else if(emails.get(position).getStatus() == 1) {
            holder.statusView.setTextColor(ResourcesUtils.getColor("turing_sdk_color_blue_bg", context));
            holder.statusView.setText(ResourcesUtils.getString("turing_sdk_has_read", context));
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is made text by appending an empty string, and the raw, still-encoded
                // title is passed rather than the decoded one. The entry is looked up by the
                // position captured when the row was bound.
                EmailContentDialog dialog = new EmailContentDialog(context,
                        emails.get(position).getId() + "",
                        emails.get(position).getTitle());
                // The host callback fires on dismissal, not on opening, so the host hears about a
                // mail only after the user closes it.
                dialog.setDismissListener(new EmailContentDialog.Listener() {
                    @Override
                    public void onDismiss() {
                        if(listener != null) {
                            listener.onAction();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    public void setActionListener(EmailActionListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the new list by reference and redraws all rows; getItemCount then reports the new
     * size.
     */
    public void updateEmails(ArrayList<EmailData> emails) {
        this.emails = emails;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return emails.size();
    }

    /**
     * An inner, non-static class, so its constructor can resolve view ids through the adapter's
     * context.
     */
    public class EmailViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView timeView;
        private TextView statusView;
        private LinearLayout itemLayout;

        public EmailViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourcesUtils.getID("title", context));
            timeView = itemView.findViewById(ResourcesUtils.getID("time", context));
            statusView = itemView.findViewById(ResourcesUtils.getID("status", context));
            itemLayout = itemView.findViewById(ResourcesUtils.getID("item_layout", context));
        }
    }

    /**
     * Takes no arguments and fires each time an email dialog opened from this adapter is
     * dismissed.
     */
    public interface EmailActionListener {
        void onAction();
    }

}
