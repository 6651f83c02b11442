/*
 * Checks the JkjlActivity and MsgActivity lists against rows written straight into the xUtils
 * database through DbUtils. A setup step gives each test a freshly opened database. Each list is
 * read through its adapter, and getView is called directly to read the row texts. One test writes
 * more rows than the lists show, to check the order and the cut-off. The other checks that an
 * empty database gives empty adapters.
 */
package com.dalderen.shortsight;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalderen.shortsight.activity.JkjlActivity;
import com.dalderen.shortsight.activity.MsgActivity;
import com.dalderen.shortsight.bean.DisBean;
import com.dalderen.shortsight.util.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /** Each test starts from an empty database: xUtils keeps its first Application and its DbManager open for the process. */
    @Before
    public void emptyDatabase() throws Exception {
        // Closes the current manager first, since nulling the field alone would leave it open
        // while DbUtils opens a new one.
        DbUtils.getDb().close();
        ReflectionHelpers.setStaticField(DbUtils.class, "db", null);
        // Points xUtils at the current test's Application so the reopened database belongs to it.
        ReflectionHelpers.setStaticField(x.Ext.class, "app", App.mApp);
    }

    /**
     * setupActivity runs the activity through resume, so the adapter is already filled when the
     * list is returned.
     */
    static ListView list(Class<? extends Activity> cls, int id) {
        return Robolectric.setupActivity(cls).findViewById(id);
    }

    static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsAndMessagesListNewest300First() throws Exception {
        // Writes 301 rows, t0 to t300, each with distance i and limit 30; only the last row has hp
        // set.
        for (int i = 0; i <= 300; i++) {
            DisBean b = new DisBean();
            b.setTime("t" + i);
            b.setDis("" + i);
            b.setErrdis("30");
            b.setHp(i == 300);
            DbUtils.getDb().saveOrUpdate(b);
        }
        JkjlActivity records = Robolectric.setupActivity(JkjlActivity.class);
        ListView lv = records.findViewById(R.id.listView);
        // Only 300 of the 301 rows are listed, newest first: position 0 is t300 and position 299
        // is t1, so t0 falls off.
        assertEquals(300, lv.getAdapter().getCount());
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("t300", text(first, R.id.tv_time));
        assertEquals("距离：300cm", text(first, R.id.tv_dis));
        assertEquals("限制：30cm", text(first, R.id.tv_errdis));
        // hp true shows 横屏 and hp false shows 竖屏, as the t1 row below shows.
        assertEquals("横屏", text(first, R.id.tv_hp));
        View last = lv.getAdapter().getView(299, null, lv);
        assertEquals("t1", text(last, R.id.tv_time));
        assertEquals("竖屏", text(last, R.id.tv_hp));

        // MsgActivity reads the same rows with the same limit and order.
        ListView msgs = list(MsgActivity.class, R.id.lv);
        assertEquals(300, msgs.getAdapter().getCount());
        assertEquals("t300", text(msgs.getAdapter().getView(0, null, msgs), R.id.tv_time));

        records.findViewById(R.id.tv_jkjl_back).performClick();
        assertTrue(records.isFinishing());
    }

    @Test
    public void emptyDatabaseGivesEmptyLists() {
        assertEquals(0, list(JkjlActivity.class, R.id.listView).getAdapter().getCount());
        assertEquals(0, list(MsgActivity.class, R.id.lv).getAdapter().getCount());
    }
}
