/*
 * Robolectric tests of MenuActivity and the screens reached from it. They cover the entry status
 * texts, which activity each entry starts and with which "type" extra, and the back key sending
 * the app home. They also cover the consent dialog on first launch, AgreementActivity's two texts
 * and MyInfoActivity's rows. reset() clears the static open flags and isHy, and marks the first
 * launch as done, so the dialog stays away unless a test asks for it.
 */
package com.dalderen.shortsight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalderen.shortsight.activity.*;
import com.dalderen.shortsight.disciplinetool.SjActivity;
import com.dalderen.shortsight.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void reset() {
        MainActivity.isOpen = false;
        SitRightActivity.isOpen = false;
        App.mApp.isHy = false;
        SpUtils.setFirst(App.mApp, false);
    }

    /** Clicks as a person does: xUtils' @Event drops a click within 300 ms of the one before. */
    public static void click(View v) {
        try {
            // The sleep is real time, so each click adds 300 ms to a test; a plain performClick
            // right after another click would be dropped.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        v.performClick();
    }

    /** Clicks the view and checks the screen the activity then starts, with its "type" extra (or none). */
    static void assertOpens(Activity a, View v, Class<?> cls, Object type) {
        click(v);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // getExtras() is null when the intent carries no extras, so a null type means none were
        // set; the type may be a String such as "flg" or an Integer such as 1 or 2.
        assertEquals(type, i.getExtras() == null ? null : i.getExtras().get("type"));
    }

    @Test
    public void menuShowsStatusOpensEntriesAndBackGoesHome() {
        MainActivity.isOpen = true;
        MenuActivity m = Robolectric.setupActivity(MenuActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        // tv_jljc follows MainActivity.isOpen, set true above, and tv_ztjz follows
        // SitRightActivity.isOpen, left false by reset().
        assertEquals("已开启", ((TextView) m.findViewById(R.id.tv_jljc)).getText().toString());
        assertEquals("未开启", ((TextView) m.findViewById(R.id.tv_ztjz)).getText().toString());
        assertOpens(m, m.findViewById(R.id.rel_dis), MainActivity.class, null);
        assertOpens(m, m.findViewById(R.id.rel_sctj), SitRightActivity.class, null);
        assertOpens(m, m.findViewById(R.id.rel_sjxz), SjActivity.class, null);
        assertOpens(m, m.findViewById(R.id.iv_mine), MyInfoActivity.class, null);
        assertOpens(m, m.findViewById(R.id.iv_msg), MsgActivity.class, null);
        assertOpens(m, m.findViewById(R.id.rel_flg), HyActivity.class, "flg");
        assertOpens(m, m.findViewById(R.id.rel_yjhy), HyActivity.class, "hy");

        // Back returns true and starts the home screen instead of finishing, so the menu stays
        // alive.
        assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(m).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals("app后台运行！", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
    }

    @Test
    public void consentComesBackUntilAgreedAndLinksOpenAgreements() {
        SpUtils.setFirst(App.mApp, true);
        MenuActivity m = Robolectric.setupActivity(MenuActivity.class);
        Dialog d = ShadowDialog.getLatestDialog();
        d.onBackPressed();
        assertTrue(d.isShowing());
        // The links start AgreementActivity with type 1 for the service agreement and 2 for the
        // privacy policy, and the dialog stays open.
        assertOpens(m, d.findViewById(R.id.tv_fuwu), AgreementActivity.class, 1);
        assertOpens(m, d.findViewById(R.id.tv_yinsi), AgreementActivity.class, 2);
        // Declining closes the dialog, shows a toast and finishes the menu, and it leaves the
        // first-launch flag set, so the next launch asks again.
        d.findViewById(R.id.btn_cancel).performClick();
        assertFalse(d.isShowing());
        assertEquals("请同意用户协议才能使用软件！", ShadowToast.getTextOfLatestToast());
        assertTrue(m.isFinishing());

        Robolectric.setupActivity(MenuActivity.class);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(d, again);
        // Agreeing clears the first-launch flag; the third launch then shows no new dialog, so the
        // latest dialog is still the agreed one.
        again.findViewById(R.id.btn_ok).performClick();
        assertFalse(again.isShowing());
        assertFalse(SpUtils.isFirst(App.mApp));
        Robolectric.setupActivity(MenuActivity.class);
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void agreementShowsServiceByDefaultElsePrivacyAndBackCloses() {
        AgreementActivity a = Robolectric.setupActivity(AgreementActivity.class);
        assertEquals("服务协议", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.content1)).getText().toString().contains("软件服务协议"));
        // type 2 is passed as an int extra, the same kind the menu links send.
        a = Robolectric.buildActivity(AgreementActivity.class,
                new Intent(App.mApp, AgreementActivity.class).putExtra("type", 2)).setup().get();
        assertEquals("隐私政策", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.content1)).getText().toString().contains("软件隐私政策"));
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void myInfoRowsOpenScreensAndDisSetOpens() {
        MyInfoActivity a = Robolectric.setupActivity(MyInfoActivity.class);
        assertOpens(a, a.findViewById(R.id.tv_jkjl), JkjlActivity.class, null);
        assertOpens(a, a.findViewById(R.id.tv_fwxy), AgreementActivity.class, 1);
        assertOpens(a, a.findViewById(R.id.tv_yszc), AgreementActivity.class, 2);
        click(a.findViewById(R.id.iv_back));
        assertTrue(a.isFinishing());
        DisSetActivity s = Robolectric.setupActivity(DisSetActivity.class);
        // DisSetActivity is checked only to place exactly one view into the content frame.
        assertEquals(1, ((ViewGroup) s.findViewById(android.R.id.content)).getChildCount());
    }
}
