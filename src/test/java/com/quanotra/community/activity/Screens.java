package com.quanotra.community.activity;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanotra.community.Resident;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.util.APPCache;

import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** What the fee, order and water tests share: a logged-in owner of one room, and reading views. */
final class Screens {

    private Screens() {
    }

    /** Clears the stand-in and logs in an owner whose current property is room 1-101 of Garden. */
    static void login() {
        Resident.signIn("Owner");
        APPCache.assets = new Gson().fromJson("{\"assetId\":\"a1\",\"assetKind\":\"Room\",\"assetName\":\"1-101\",\"xqName\":\"Garden\"}", Assets.class);
    }

    static void logout() {
        Resident.signOut();
        APPCache.shipAddress = null;
    }

    static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the positive button of the dialog shown last. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
