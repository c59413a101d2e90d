/*
 * Exercises the list adapters under Robolectric by inflating each row against a throwaway
 * FrameLayout parent and reading its widgets back by resource name through ResourcesUtils. Gson
 * builds the row data from inline JSON, so the fields fed in are exactly the serialized names the
 * entities map. RecyclerView adapters go through the bind helper, which creates a holder and binds
 * one position, while the ListView-style adapters are driven through getView both fresh and with a
 * recycled row. The last test inflates a whole dialog layout to reach the shared title bar and
 * check its text, button visibility and click wiring.
 */
package com.brabevio.sdk.oversea.core.adapter;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brabevio.sdk.oversea.core.common.entity.GiftData;
import com.brabevio.sdk.oversea.core.common.entity.NoticeData;
import com.brabevio.sdk.oversea.core.common.entity.TRListDate;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.widget.DateListType;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {
    /**
     * Robolectric's application context; every resource lookup, inflation and view in these tests
     * is made against it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The TypeToken carries the element type that erasure would otherwise drop, so Gson builds
     * real entity objects rather than generic maps.
     */
    private static <T> ArrayList<T> list(String json, TypeToken<ArrayList<T>> type) {
        return new Gson().fromJson(json, type.getType());
    }

    /**
     * Ids are resolved by name at runtime through ResourcesUtils rather than through generated R
     * constants, so a renamed id fails here as a missing view.
     */
    private TextView text(View root, String id) {
        return root.findViewById(ResourcesUtils.getID(id, app));
    }

    /**
     * Resolves a color resource by name so the assertions compare against the same int values the
     * adapters apply.
     */
    private int color(String name) {
        return ResourcesUtils.getColor(name, app);
    }

    /**
     * Makes the same two calls a RecyclerView would; the FrameLayout serves only as the inflation
     * parent, and view type 0 is passed for every row.
     */
    private <VH extends RecyclerView.ViewHolder> VH bind(RecyclerView.Adapter<VH> adapter, int position) {
        VH holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void giftRowsShowReceiveOrCopyAndReportTheGift() {
        // Row 0 has re_status 0 and row 1 has re_status 1, which the assertions below expect to
        // show as the Receive and Copy states.
        ArrayList<GiftData> gifts = list("[{\"id\":\"g1\",\"re_status\":\"0\",\"pack_name\":\"Starter\",\"pack_contact\":\"100 gems\"},"
                + "{\"id\":\"g2\",\"re_status\":\"1\",\"pack_name\":\"Vip\",\"pack_contact\":\"code ABC\"}]", new TypeToken<ArrayList<GiftData>>() {
        });
        GiftAdapter adapter = new GiftAdapter(app, gifts);
        final List<String> events = new ArrayList<>();
        // Both listeners append to one list, so the final assertion also checks the order in which
        // the clicks fired.
        adapter.setReceiveListener(id -> events.add("receive " + id));
        adapter.setDetailListener(data -> events.add("detail " + data.getPack_name()));

        View open = bind(adapter, 0).itemView;
        assertEquals("Starter", text(open, "gift_title").getText().toString());
        assertEquals("100 gems", text(open, "gift_info").getText().toString());
        assertEquals("Receive", text(open, "copy").getText().toString());
        // Robolectric's shadow of the background drawable reports the resource id it was loaded
        // from, which is how the blue and gray button backgrounds are told apart.
        assertEquals(ResourcesUtils.getDrawableID("turing_sdk_small_blue_bg", app),
                shadowOf(text(open, "copy").getBackground()).getCreatedFromResId());
        View received = bind(adapter, 1).itemView;
        assertEquals("Copy", text(received, "copy").getText().toString());
        assertEquals(ResourcesUtils.getDrawableID("turing_sdk_small_gray_bg", app),
                shadowOf(text(received, "copy").getBackground()).getCreatedFromResId());

        // Clicking the copy button on the received row reports its id, then clicking the whole
        // item reports the gift itself, giving receive g2 followed by detail Vip.
        text(received, "copy").performClick();
        received.findViewById(ResourcesUtils.getID("item_layout", app)).performClick();
        assertEquals("[receive g2, detail Vip]", events.toString());
    }

    @Test
    public void noticeAdaptersHighlightTheSelectedRow() {
        // Titles arrive URL-encoded, one with a plus and one with %20, and the adapter must decode
        // both to plain spaces.
        ArrayList<NoticeData> notices = list("[{\"title\":\"Server+update\"},{\"title\":\"New%20event\"}]", new TypeToken<ArrayList<NoticeData>>() {
        });
        NoticeAdapter adapter = new NoticeAdapter(app, notices);
        final List<Integer> selected = new ArrayList<>();
        adapter.setSelectListener(selected::add);
        TextView first = text(bind(adapter, 0).itemView, "title_item");
        TextView second = text(bind(adapter, 1).itemView, "title_item");
        assertEquals("Server update", first.getText().toString());
        assertEquals("New event", second.getText().toString());
        // With no selection made, row 0 is the highlighted one, with a blue background and white
        // text, while row 1 keeps a white background.
        assertEquals(color("turing_sdk_color_blue_bg"), ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(color("turing_sdk_color_white_bg"), first.getCurrentTextColor());
        assertEquals(color("turing_sdk_color_white_bg"), ((ColorDrawable) second.getBackground()).getColor());
        // Clicking the second row reports its position, 1, to the select listener.
        second.performClick();
        assertEquals("[1]", selected.toString());

        NoticeListAdapter listAdapter = new NoticeListAdapter(app, notices);
        // Moves the highlight to index 1, so row 0 built next must lose its blue background.
        listAdapter.setSelectedIndex(1);
        View row = listAdapter.getView(0, null, new FrameLayout(app));
        assertEquals(color("turing_sdk_color_white_bg"), ((ColorDrawable) text(row, "title_item").getBackground()).getColor());
        // a recycled row takes the highlight of its new position
        TextView row1 = text(listAdapter.getView(1, row, new FrameLayout(app)), "title_item");
        assertEquals("New event", row1.getText().toString());
        assertEquals(color("turing_sdk_color_blue_bg"), ((ColorDrawable) row1.getBackground()).getColor());
    }

    @Test
    public void dateListShowsTheColumnsOfItsType() {
        // One entry carries all three fields, so each adapter type below shows which of them it
        // places in the left and right columns.
        ArrayList<TRListDate> dates = list("[{\"country\":\"Korea\",\"number\":82,\"communication\":\"LINE\"}]", new TypeToken<ArrayList<TRListDate>>() {
        });
        View country = new DateListAdapter(app, DateListType.TYPE_COUNTRY, dates).getView(0, null, new FrameLayout(app));
        assertEquals("Korea", text(country, "tr_date_left").getText().toString());
        // The country type leaves the right column empty.
        assertEquals("", text(country, "tr_date_right").getText().toString());
        // The previous row is passed as convertView, so this also proves a reused row is rewritten
        // for the new type; the int number 82 is shown as the text 82.
        View number = new DateListAdapter(app, DateListType.TYPE_COUNTRY_NUMBER, dates).getView(0, country, new FrameLayout(app));
        assertEquals("82", text(number, "tr_date_right").getText().toString());
        View talk = new DateListAdapter(app, DateListType.TYPE_COMMUNICATION, dates).getView(0, number, new FrameLayout(app));
        assertEquals("LINE", text(talk, "tr_date_left").getText().toString());
        // The communication type fills only the left column and clears the right, even on a row
        // reused from the number type that had 82 there.
        assertEquals("", text(talk, "tr_date_right").getText().toString());
    }

    @Test
    public void titleBarInflatesItsButtonsAndTheyAct() {
        // Inflated without a parent just to reach the BaseTitleView inside, so the title bar is
        // tested in the layout that uses it.
        View dialog = LayoutInflater.from(app).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_comeback", app), null);
        BaseTitleView title = dialog.findViewById(ResourcesUtils.getID("tr_title", app));
        final List<String> clicks = new ArrayList<>();
        title.setTitle("Mail");
        title.setRightShow(true);
        // setRightButton takes a drawable resource name plus a listener; together with
        // setRightShow the right image must end up both set and visible.
        title.setRightButton("turing_sdk_email", v -> clicks.add("right"));
        title.setLeftButtonListener(v -> clicks.add("left"));
        // The left button is hidden after its listener is set; the later performClick still
        // reaches the listener, since performClick calls it regardless of visibility.
        title.setLeftShow(false);
        ImageView right = title.findViewById(ResourcesUtils.getID("base_right_iv", app));
        View left = title.findViewById(ResourcesUtils.getID("base_left_iv", app));
        assertEquals("Mail", text(title, "base_title").getText().toString());
        assertEquals(View.GONE, left.getVisibility());
        assertTrue(right.getDrawable() != null && right.getVisibility() == View.VISIBLE);
        right.performClick();
        left.performClick();
        // The right click was made first, so its entry comes first.
        assertEquals("[right, left]", clicks.toString());
    }
}
