package com.obvivio.guangnyu.module.main.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.utils.GlideUtils;
import com.obvivio.guangnyu.utils.StringUtils;

import java.util.List;

/**
 * Grid of a review's pictures. The list holds the relative paths the server sends; each is shown
 * under the shop's base URL, the same URL the callers open on a tap.
 */
public class PingJiaPicAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> list;

    public PingJiaPicAdapter(Context context, List<String> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
        // The callers look the picture up in their own list by position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView img;
        if (view == null) {
            view = inflater.inflate(R.layout.item_pingjia_pic, null);
            img = view.findViewById(R.id.iv_pingjia_pic);
            view.setTag(img);
        } else {
            img = (ImageView) view.getTag();
        }
        GlideUtils.getInstance().loadImage("http://shop.example/" + StringUtils.delZhuanYi(list.get(i)), img);
        return view;
    }
}
