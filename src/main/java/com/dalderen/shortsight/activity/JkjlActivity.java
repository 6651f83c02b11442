/*
 * Shows up to 300 rows of the disdata table in a ListView, highest id first, through JkjlAdapter.
 * The rows come from a raw SQL query on the xUtils database from DbUtils. If the query throws
 * DbException, the error is logged and the adapter gets the empty list instead.
 */
package com.dalderen.shortsight.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalderen.shortsight.R;
import com.dalderen.shortsight.adapter.JkjlAdapter;
import com.dalderen.shortsight.util.DbUtils;
import com.dalderen.shortsight.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

public class JkjlActivity extends AppCompatActivity {
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jkjl);
        StatusBarUtil.setStatusBarColor(this,R.color.green);
        initView();
    }

    private void initView() {
        listView = findViewById(R.id.listView);
        List<DbModel> dbModels = new ArrayList<>();
        try {
            dbModels = DbUtils.getDb().findDbModelAll(new SqlInfo("select * from disdata order by id desc limit 300"));
        }catch (DbException e) {
            e.printStackTrace();
            Log.d("---e",e.toString());
        }


        JkjlAdapter adapter = new JkjlAdapter(this,dbModels);
        listView.setAdapter(adapter);
    }

    /**
     * Public with a single View parameter, which is the signature Android needs for an onClick
     * handler named in a layout.
     */
    public void finish(View v) {
        finish();
    }
}
