package com.obvivio.guangnyu.module.main.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.utils.GlideUtils;

import java.util.List;

/**
 * Goods cells of one recommended-category row on the home page (image, name, price), shown in a
 * HorizontalListView. All cells have the same size, since List_1Adapter sizes the list by cell 0.
 */
public class HorListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Goods> list;

    public HorListAdapter(Context context, List<Goods> list) {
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
        // The click handler looks the goods up in its own list by position.
        return i;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
        TextView price;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_hor_list, null);
            holder = new ViewHolder();
            holder.img = view.findViewById(R.id.iv_shopping_img);
            holder.name = view.findViewById(R.id.tv_shopping_name);
            holder.price = view.findViewById(R.id.tv_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Goods goods = list.get(i);
        GlideUtils.getInstance().loadImage(goods.getGoodsImg(), holder.img);
        holder.name.setText(goods.getGoodsName());
        holder.price.setText(String.format("￥%s", goods.getShopPrice()));
        return view;
    }
}
