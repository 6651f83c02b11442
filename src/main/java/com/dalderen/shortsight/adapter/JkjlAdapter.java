/*
 * Binds a list of DbModel rows to item_jkjl rows. Each column is read by name as a string and
 * written into its TextView, with a fixed prefix and suffix.
 */
package com.dalderen.shortsight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalderen.shortsight.R;

import java.util.List;

import org.xutils.db.table.DbModel;

/**
 * One disdata row per item: time, measured distance, limit, 横屏 / 竖屏.
 */
public class JkjlAdapter extends BaseAdapter {
    Context context;
    List<DbModel> list;

    public JkjlAdapter(Context context, List<DbModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must not be null. Its size is read on every call, so rows added to the same
        // list show up after notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow the order of the list rather than the rows
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is. Every field is set on each call, so no text from an
        // earlier row stays behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_jkjl, parent, false);
        }
        // A "1" in isHp shows 横屏. Any other value, null included, shows 竖屏.
        DbModel model = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(model.getString("time"));
        ((TextView) convertView.findViewById(R.id.tv_dis)).setText("距离：" + model.getString("dis") + "cm");
        ((TextView) convertView.findViewById(R.id.tv_errdis)).setText("限制：" + model.getString("errdis") + "cm");
        ((TextView) convertView.findViewById(R.id.tv_hp)).setText("1".equals(model.getString("isHp")) ? "横屏" : "竖屏");
        return convertView;
    }
}
