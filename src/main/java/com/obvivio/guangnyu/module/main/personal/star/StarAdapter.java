/*
 * Adapts a list of Goods to rows showing an image, a name, a paid-count text and a price, plus a
 * check area. The owning fragment sets the public fields type and delId, then calls
 * notifyDataSetChanged to redraw. The adapter keeps the caller's list reference, so add appends
 * into that same list. Row ids are goods ids, which the fragment turns into strings to match
 * delId.
 */
package com.obvivio.guangnyu.module.main.personal.star;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.module.view.SmoothCheckBox;
import com.obvivio.guangnyu.utils.GlideUtils;

import java.util.List;

/**
 * 商品列表适配器
 */
public class StarAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Goods> list;

    /**
     * Check-area mode: 0 hides it; 1 and 2 show it, checked for the rows whose ids are in delId (2
     * comes with select-all, which puts every id there). Any other value leaves a recycled row as
     * it was.
     */
    public int type = 0;
    /**
     * The fragment's ids, as strings, of the chosen rows, so a rebound row keeps its check.
     */
    public List<String> delId;
    /**
     * Count of checked rows. Only the fragment reads or writes it; the adapter just stores it.
     */
    public int selectNum = 0;

    public StarAdapter(Context context, List<Goods> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void add(List<Goods> list) {
        this.list.addAll(list);
        this.notifyDataSetChanged();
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
        // Row id is the goods id. The unboxing to long throws NullPointerException if the id is
        // null.
        return list.get(i).getGoodsId();
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView img;
        TextView name;
        TextView salesCount;
        TextView price;
        SmoothCheckBox cbSelect;
        ConstraintLayout clCheck;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflated with no parent, so layout params on the root of item_star are not applied.
            view = inflater.inflate(R.layout.item_star, null);
            holder = new ViewHolder();
            holder.img = view.findViewById(R.id.iv_shopping_img);
            holder.name = view.findViewById(R.id.tv_shopping_name);
            holder.salesCount = view.findViewById(R.id.tv_sales_count);
            holder.price = view.findViewById(R.id.tv_price);
            holder.cbSelect = view.findViewById(R.id.cb_make_bill);
            holder.clCheck = view.findViewById(R.id.cl_check);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The box takes no clicks or focus, so a tap reaches the list's item click listener, which
        // toggles it.
        holder.cbSelect.setClickable(false);
        holder.cbSelect.clearFocus();
        if (type == 0) {
            holder.clCheck.setVisibility(View.GONE);
        } else if (type == 1) {
            // The check is rebuilt from delId on every bind, since a recycled view would otherwise
            // keep another row's state.
            holder.cbSelect.setChecked(delId.contains(getItemId(i) + ""));
            holder.clCheck.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            holder.cbSelect.setChecked(delId.contains(getItemId(i) + ""));
            holder.clCheck.setVisibility(View.VISIBLE);
        }
        Goods goods = list.get(i);
        GlideUtils.getInstance().loadImage(goods.getGoodsImg(), holder.img);
        holder.name.setText(goods.getGoodsName());
        // Uses getPeople when there is no sale count. Either value goes through %s, so a null
        // shows as the text null.
        if(goods.getSaleCount() == null){
            holder.salesCount.setText(String.format("%s人付款", goods.getPeople()));
        }else{
            holder.salesCount.setText(String.format("%s人付款", goods.getSaleCount()));
        }
        holder.price.setText(String.format("￥%s", goods.getShopPrice()));
        return view;
    }
}
