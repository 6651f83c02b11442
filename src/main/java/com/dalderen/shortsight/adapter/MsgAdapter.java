package com.dalderen.shortsight.adapter;

import android.content.Context;

import java.util.List;

import org.xutils.db.table.DbModel;

/**
 * 消息通知: shows the same disdata rows as the records list.
 */
public class MsgAdapter extends JkjlAdapter {
    public MsgAdapter(Context context, List<DbModel> list) {
        super(context, list);
    }
}
