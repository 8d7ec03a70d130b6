/*
 * Binds a list of MessageBean items to list rows, one message_item layout per entry, showing
 * title, content and time. The list is kept by reference, not copied, so later changes to it
 * appear once the adapter is told its data changed.
 */
package com.mirario.ecampuspay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirario.ecampuspay.bean.MessageBean;
import com.mirario.yau.R;

import java.util.List;

/**
 * 消息列表适配器
 */
public class MessageAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<MessageBean> list;

    public MessageAdapter(Context context, List<MessageBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order and shift when items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a null convertView inflates a new one, using parent
        // for layout params without attaching it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_item, parent, false);
        }
        // Every field is set on each call, so a reused row never keeps text from its earlier item.
        MessageBean message = list.get(position);
        ((TextView) convertView.findViewById(R.id.message_title)).setText(message.getTitle());
        ((TextView) convertView.findViewById(R.id.message_content)).setText(message.getContent());
        ((TextView) convertView.findViewById(R.id.message_time)).setText(message.getTime());
        return convertView;
    }
}
