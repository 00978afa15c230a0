/*
 * Binds a list of FeedBack records to ListView rows, each row showing one record's creation time
 * and user text. The adapter keeps a reference to the list it was given and does not copy it.
 */
package com.obvivio.guangnyu.module.main.personal.feedBack.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.FeedBack;

import java.util.List;

public class FeedBackSimpleAdapter extends BaseAdapter {
    private Context context;
    private List<FeedBack> list;
    private LayoutInflater inflater;

    public FeedBackSimpleAdapter(Context context, List<FeedBack> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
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
        // The id is just the row position, so ids are not stable when the list changes.
        return i;
    }

    /**
     * Holds the two TextViews found once per inflated row, so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView create_time;
        TextView user_content;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_feed_back, null);
            holder = new ViewHolder();
            holder.create_time = view.findViewById(R.id.tv_feed_back_time);
            holder.user_content = view.findViewById(R.id.tv_feed_back);
            // The holder is stored as the row's tag, so a recycled row hands back the TextViews it
            // was built with.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The row is filled from the record at this position on every call, because a recycled
        // view still shows the text of an earlier row.
        FeedBack feedBack = list.get(position);
        holder.create_time.setText(feedBack.getCreate_time());
        holder.user_content.setText(feedBack.getUser_content());
        return view;
    }
}
