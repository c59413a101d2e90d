/*
 * A focusable popup whose ListView shows the saved accounts' names in list order; tapping row n
 * hands the account and password of users[n] to the listener given by setListener. show drops the
 * popup below the anchor, and close dismisses it.
 */
package com.brabevio.sdk.oversea.core.ui.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brabevio.sdk.oversea.core.common.entity.User;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.util.ArrayList;

/**
 * A drop-down under the account field listing the accounts saved on this device; picking one hands
 * its account and password to the listener.
 */
public class AccountListDialog extends PopupWindow {
    private OnAccountSelectListener listener;

    /**
     * layoutId: a layout holding the ListView tr_account_list; width and height in pixels.
     */
    public AccountListDialog(Context context, int layoutId, int width, int height, final ArrayList<User> users) {
        // The final true makes the popup focusable, so it takes touches and the back key while it
        // is open.
        super(LayoutInflater.from(context).inflate(layoutId, null), width, height, true);
        ArrayList<String> accounts = new ArrayList<>();
        for (User user : users) {
            accounts.add(user.getAccount());
        }
        ListView listView = getContentView().findViewById(ResourcesUtils.getID("tr_account_list", context));
        // Rows match users one-to-one because accounts was built in the same order, which is why
        // the click position indexes users directly.
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, accounts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener must be set before the player can tap a row.
                listener.onAccountSelected(users.get(position).getAccount(), users.get(position).getPwd());
            }
        });
    }

    public void setListener(OnAccountSelectListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    public void close() {
        dismiss();
    }

    public interface OnAccountSelectListener {
        void onAccountSelected(String account, String pwd);
    }
}
