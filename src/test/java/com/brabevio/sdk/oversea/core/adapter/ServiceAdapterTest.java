/*
 * Drives the customer service list from a row click through to the question detail dialog, against
 * the local server reached through the Screens helpers. The server is seeded with a question
 * carrying a picture and an HTML reply, the adapter is bound by hand with one row parsed from
 * JSON, and clicking the row must open a QuestionDialog that loads that question asynchronously.
 * await runs until the loaded fields appear, so the assertions read the dialog only after its
 * request has answered.
 */
package com.brabevio.sdk.oversea.core.adapter;

import static com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login.Screens.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brabevio.sdk.oversea.core.common.entity.ServiceData;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login.QuestionDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServiceAdapterTest {

    @Test
    public void rowOpensItsQuestion() throws Exception {
        Activity activity = start();
        logIn(activity, "ida", "pw-ida");
        // A real PNG from the module's drawables gives the dialog a decodable image for pic1; only
        // one picture is attached, which is why pic2 stays hidden.
        byte[] picture = Files.readAllBytes(Paths.get("src/main/res/drawable/turing_sdk_email.png"));
        int id = server().addQuestion("ida", Map.of("title_type", "2", "title", "Gems missing",
                "description", "Paid, got nothing", "role_name", "Ida", "server_name", "S1"), picture);
        server().reply(id, "<b>Refunded</b>");
        // The row's title is URL-encoded and its id is the one the server returned, so the click
        // must open that exact question.
        ServiceData row = new Gson().fromJson("{\"id\":" + id + ",\"title\":\"Gems%20missing\",\"status\":2}", ServiceData.class);
        ServiceAdapter adapter = new ServiceAdapter(activity, new ArrayList<>(List.of(row)));
        ServiceAdapter.ServiceViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();

        QuestionDialog dialog = (QuestionDialog) latest();
        await(() -> text(dialog, "q_title").equals("Gems missing"));
        // The type code is rendered through a string resource rather than shown raw.
        assertEquals(string("turing_sdk_question_pay"), text(dialog, "q_type"));
        assertEquals("Paid, got nothing", text(dialog, "q_desc"));
        // The reply is stored as HTML and must be displayed with its tags stripped.
        assertEquals("Refunded", text(dialog, "q_reply"));
        ImageView pic = view(dialog, "pic1");
        assertEquals(View.GONE, view(dialog, "pic2").getVisibility());
        // The progress view hides once the picture has loaded, and only then is pic1 expected to
        // be visible.
        await(() -> view(dialog, "progress").getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, pic.getVisibility());

        // A second question with no role, server or picture, opened directly by id, checks that
        // the absent name renders as an empty string.
        int bare = server().addQuestion("ida", Map.of("title_type", "1", "title", "Lag", "description", "Slow"));
        new QuestionDialog(activity, bare + "").show();
        QuestionDialog second = (QuestionDialog) latest();
        await(() -> text(second, "q_title").equals("Lag"));
        assertEquals("", text(second, "name"));
    }
}
