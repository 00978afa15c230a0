package com.obvivio.guangnyu.module.main.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Message;

import java.util.List;

/**
 * Rows of a message list: title, time, content and a dot while the message is unread (messStatus
 * other than "1").
 */
public class MessageAdapter extends BaseAdapter {
    private Context context;
    private List<Message> list;
    private LayoutInflater inflater;

    public MessageAdapter(Context context, List<Message> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Appends to the list given to the constructor. The caller notifies.
     */
    public void add(List<Message> list) {
        this.list.addAll(list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is the message id: the list fragments send it to MessageDetailActivity.
        return list.get(i).getId();
    }

    class ViewHolder {
        TextView title;
        TextView time;
        TextView content;
        View unread;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_message, null);
            holder = new ViewHolder();
            holder.title = view.findViewById(R.id.tv_message_title);
            holder.time = view.findViewById(R.id.tv_message_time);
            holder.content = view.findViewById(R.id.tv_message_content);
            holder.unread = view.findViewById(R.id.v_unread);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Message message = list.get(position);
        holder.title.setText(message.getMsgTitle());
        holder.time.setText(message.getCreateTime());
        holder.content.setText(message.getMsgContent());
        holder.unread.setVisibility("1".equals(message.getMessStatus()) ? View.GONE : View.VISIBLE);
        return view;
    }
}
