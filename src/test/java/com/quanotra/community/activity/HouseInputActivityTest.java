/*
 * Drives the room inspection flow across four screens: the problem list, its details with an
 * accept button, the rejection form with photos, and the add form. Each test captures the intent a
 * screen starts and builds the next activity from it itself. Before each change, the list stub is
 * replaced with the reply the reload should show, and the test waits for the list to reflect it.
 * Long-pressing a row and confirming deletes that problem.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.framework.pulltorefresh.Gestures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: room inspection: problems list, delete, details, acceptance, rejection, adding one. */
@RunWith(RobolectricTestRunner.class)
public class HouseInputActivityTest {

    /**
     * Two problem fixtures, one with status Fixed and one Open. Tests derive variants by string
     * replacement, e.g. p2 to p3 and Crack to Door for an added problem.
     */
    static final String LEAK = "{\"problemId\":\"p1\",\"problemKind\":\"Leak\",\"problemContent\":\"Tap drips\",\"zgStatusName\":\"Fixed\",\"askDate\":\"2024-05-01\"}";
    static final String CRACK = "{\"problemId\":\"p2\",\"problemKind\":\"Crack\",\"problemContent\":\"Wall crack\",\"zgStatusName\":\"Open\",\"askDate\":\"2024-05-02\"}";

    @Before
    public void setUp() {
        Screens.login();
    }

    @After
    public void tearDown() {
        Screens.logout();
    }

    /**
     * items is a comma-joined run of problem objects placed inside resultList.
     */
    static void problems(String items) {
        Backend.answer("sr/accept/getRoomProblemList", "{\"resultCode\":1,\"resultList\":[" + items + "]}");
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The one-element array returns the list activity alongside the list. The method waits until
     * both fixture rows are laid out as children.
     */
    private ListView openList(Activity[] holder) {
        problems(LEAK + "," + CRACK);
        holder[0] = Robolectric.buildActivity(HouseInputActivity.class, new Intent()).setup().get();
        ListView list = holder[0].findViewById(R.id.list_inspect_house);
        Backend.idleUntil(() -> list.getChildCount() == 2);
        return list;
    }

    @Test
    public void theSecondProblemIsAcceptedFromItsDetailsAndTheListReloads() {
        Activity[] a = new Activity[1];
        ListView list = openList(a);
        assertEquals("Crack", text(list.getChildAt(1), R.id.type_problem));
        assertEquals("Open", text(list.getChildAt(1), R.id.problem_process));

        // The details stub is set after the click but before the details activity is built, since
        // that screen requests its info while setting up.
        list.getChildAt(1).performClick();
        Backend.answer("sr/accept/getRoomProblemInfo", "{\"resultCode\":1,\"resultEntity\":{\"problemId\":\"p2\",\"zgStatus\":4,"
                + "\"problemImgList\":[],\"processList\":[{\"acceptanceDate\":\"2024-05-03\",\"acceptanceContent\":\"Filled\",\"imgList\":[]}]}}");
        Activity details = Robolectric.buildActivity(HouseProblemDataActivity.class,
                shadowOf(a[0]).getNextStartedActivity()).setup().get();
        View accept = details.findViewById(R.id.btn_go);
        // The accept button turning visible marks that the details reply (zgStatus 4) has been
        // applied.
        Backend.idleUntil(() -> accept.getVisibility() == View.VISIBLE);
        assertEquals("Wall crack", text(details.getWindow().getDecorView(), R.id.house_problem_info));
        ListView process = details.findViewById(R.id.list_reform_process);
        // getView with a null convertView builds the first process row directly, without waiting
        // for layout.
        assertEquals("Filled", text(process.getAdapter().getView(0, null, process), R.id.reform_process_info));
        assertEquals("p2", Backend.lastBody("/getRoomProblemInfo").get("simpleParam").getAsString());

        Backend.answer("sr/accept/acceptRoomProblem", "{\"resultCode\":1}");
        // Only this stub has a row reading Accepted, so waiting for it proves the list screen, a
        // separate activity, has reloaded after the acceptance.
        problems(LEAK.replace("Fixed", "Accepted") + "," + CRACK);
        accept.performClick();
        Backend.idleUntil(() -> "Accepted".equals(text(list.getChildAt(0), R.id.problem_process)));
        JsonObject body = Backend.lastBody("/acceptRoomProblem");
        // Acceptance sends simpleParam "1" with the problemId. The rejection test below expects
        // "0" on the same endpoint.
        assertEquals("1", body.get("simpleParam").getAsString());
        assertEquals("p2", body.get("problemId").getAsString());
        assertEquals("已通过", ShadowToast.getTextOfLatestToast());
        assertTrue(details.isFinishing());
    }

    @Test
    public void aRejectionNeedsTextAndGoesWithItsPhotos() throws Exception {
        Activity notGo = Robolectric.buildActivity(ProblemNotGoActivity.class,
                new Intent().putExtra("problemId", "p2")).setup().get();
        notGo.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入遗留问题", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/acceptRoomProblem"));

        // Two small files are written to real paths, so the photo picker's result points at files
        // that exist.
        ArrayList<String> photos = new ArrayList<>();
        for (String name : Arrays.asList("a.jpg", "b.jpg")) {
            File file = new File(notGo.getFilesDir(), name);
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            photos.add(file.getPath());
        }
        // Tapping the first grid cell opens a dialog. Its second item starts an activity for a
        // result, which is answered with both paths under select_result.
        shadowOf((android.widget.GridView) notGo.findViewById(R.id.gv_not_go_imagelist)).performItemClick(0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(notGo).receiveResult(shadowOf(notGo).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", photos));
        ((EditText) notGo.findViewById(R.id.edi_problem_content)).setText("Still cracked");
        Backend.answer("sr/accept/acceptRoomProblem", "{\"resultCode\":1}");
        notGo.findViewById(R.id.btn_ok).performClick();
        // The wait needs both /board/ uploads, the screen finishing and the acceptRoomProblem
        // body. The body's imgs already hold upload URLs, so the uploads finish before the
        // rejection is sent.
        Backend.idleUntil(() -> Backend.requests().stream().filter(r -> r.get("path").getAsString().contains("/board/")).count() == 2
                && notGo.isFinishing() && Backend.lastBody("/acceptRoomProblem") != null);

        JsonObject body = Backend.lastBody("/acceptRoomProblem");
        assertEquals("0", body.get("simpleParam").getAsString());
        assertEquals("Still cracked", body.get("problemContent").getAsString());
        assertEquals(2, body.getAsJsonArray("imgs").size());
        // Each image is sent as the URL returned by its upload, not as the local file path.
        assertTrue(body.getAsJsonArray("imgs").get(1).getAsString().startsWith("http://oss.community.example/"));
    }

    @Test
    public void aRefusedRejectionKeepsTheScreenAndTellsNoList() {
        Activity notGo = Robolectric.buildActivity(ProblemNotGoActivity.class,
                new Intent().putExtra("problemId", "p2")).setup().get();
        ((EditText) notGo.findViewById(R.id.edi_problem_content)).setText("Still cracked");
        // A refused rejection shows resultMsg, leaves the screen open and sends no broadcast.
        Backend.answer("sr/accept/acceptRoomProblem", "{\"resultCode\":0,\"resultMsg\":\"稍后再试\"}");
        notGo.findViewById(R.id.btn_ok).performClick();
        Backend.idleUntil(() -> "稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(notGo.isFinishing());
        assertTrue(shadowOf(notGo.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void aProblemIsDeletedByALongPressAndOneIsAddedWithItsType() {
        Activity[] a = new Activity[1];
        ListView list = openList(a);
        // A long press opens a confirm dialog. The delete and the reload are stubbed before its
        // positive button is pressed.
        list.getChildAt(0).performLongClick();
        Backend.answer("sr/accept/delRoomProblem", "{\"resultCode\":1}");
        problems(CRACK);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> list.getCount() == 1);
        // The deleted row is identified by its problemId, p1, sent as simpleParam.
        assertEquals("p1", Backend.lastBody("/delRoomProblem").get("simpleParam").getAsString());

        a[0].findViewById(R.id.id_title_ringht).performClick();
        Backend.answer("public/getDictItemList", "{\"resultCode\":1,\"resultList\":["
                + "{\"itemCode\":\"Leak\",\"itemName\":\"Leak\"},{\"itemCode\":\"Door\",\"itemName\":\"Door\"}]}");
        // The delete dialog is remembered so the kind dialog can be told apart as a newer one.
        AlertDialog deleteDialog = ShadowAlertDialog.getLatestAlertDialog();
        Activity add = Robolectric.buildActivity(AddHouseProblemActivity.class,
                shadowOf(a[0]).getNextStartedActivity()).setup().get();
        // The kind row is clicked again on each check until a dialog other than the delete one
        // appears, so the click that counts lands after the dictionary reply has arrived.
        Backend.idleUntil(() -> {
            add.findViewById(R.id.ll_add_problem_kind).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != deleteDialog;
        });
        // The second dictionary item is Door, which the request below carries as problemKind.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        add.findViewById(R.id.btn_add_problem_submit).performClick();
        assertEquals("请输入问题描述", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edi_add_problem_content)).setText("Door sticks");
        Backend.answer("sr/accept/addRoomProblem", "{\"resultCode\":1}");
        problems(CRACK + "," + CRACK.replace("p2", "p3").replace("Crack", "Door"));
        add.findViewById(R.id.btn_add_problem_submit).performClick();
        Backend.idleUntil(() -> list.getCount() == 2);

        assertEquals("Door", text(list.getChildAt(1), R.id.type_problem));
        JsonObject body = Backend.lastBody("/addRoomProblem");
        assertEquals("Door", body.get("problemKind").getAsString());
        assertEquals("Door sticks", body.get("problemContent").getAsString());
        // The request carries roomId a1, which the test never typed.
        assertEquals("a1", body.get("roomId").getAsString());
        // The kind choices come from the dictionary RoomProblemKind.
        assertEquals("RoomProblemKind", Backend.lastBody("/getDictItemList").get("simpleParam").getAsString());
    }

    @Test
    public void aHeldRowOnlyAsksToDeleteAndTheListScrollsBeforeTheReload() {
        // Thirty identical rows make the list tall enough to scroll.
        problems(String.join(",", java.util.Collections.nCopies(30, LEAK)));
        Activity a = Robolectric.buildActivity(HouseInputActivity.class, new Intent()).setup().get();
        ListView list = a.findViewById(R.id.list_inspect_house);
        Backend.idleUntil(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        long now = android.os.SystemClock.uptimeMillis();
        // DOWN and UP are 1000 ms apart, with the looper advanced by a second in between, so the
        // press counts as held. Only the delete dialog appears, and no details screen starts.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.idle();
        assertNull(shadowOf(a).getNextStartedActivity());

        Backend.answer("sr/accept/delRoomProblem", "{\"resultCode\":1}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (ShadowToast.getTextOfLatestToast() == null) { // up to the delete's answer, before the reload's
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        // The drag runs after the delete's toast but before the reload's reply; the test passes if
        // it completes without throwing.
        Gestures.drag(list, 20, list.getHeight() - 20, 20, 20);
    }
}
