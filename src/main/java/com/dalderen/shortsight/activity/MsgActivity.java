/*
 * Lists up to 300 rows from the disdata table, highest id first. onCreate calls initView, which
 * runs the query through DbUtils and hands the rows to a MsgAdapter bound to the lv ListView. A
 * failed query is logged rather than rethrown, and the screen still opens with an empty list.
 */
package com.dalderen.shortsight.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.dalderen.shortsight.R;
import com.dalderen.shortsight.adapter.MsgAdapter;
import com.dalderen.shortsight.base.BaseActivity;
import com.dalderen.shortsight.util.DbUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView( R.layout.activity_msg )
public class MsgActivity extends BaseActivity {

    @ViewInject( R.id.lv )
    ListView lv;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        initView();
    }

    private void initView() {

        // Starts empty so that if the query throws, the adapter still gets a list and simply shows
        // no rows.
        List<DbModel> dbModelAll = new ArrayList<>();
        try {
            dbModelAll = DbUtils.getDb().findDbModelAll( new SqlInfo( "select * from disdata order by id desc limit 300" ) );
        } catch ( DbException e ) {
            e.printStackTrace();
            Log.d( "---e", e.toString() );
        }

        MsgAdapter msgAdapter = new MsgAdapter( this, dbModelAll );
        lv.setAdapter( msgAdapter );

    }
}
