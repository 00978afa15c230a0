/*
 * Feeds a ListView with one row per Goods, showing the image, name, price, quantity and attribute
 * text. Rows are reused through a ViewHolder kept in each row's tag, so findViewById runs only
 * when a row is first inflated.
 */
package com.obvivio.guangnyu.module.main.personal.order;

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
 * 详情页商品列表的适配器
 */

public class OrdergoodsAdapter0 extends BaseAdapter {
    private List<Goods> list;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Keeps the caller's list by reference, and getCount and getView read it directly, so changes
     * to the list appear only after the ListView redraws.
     */
    public OrdergoodsAdapter0(Context context,List<Goods> list ) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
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
        // The row position doubles as the item id, so ids do not stay with an item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null){
            // Inflated with a null parent, so the row root's layout parameters are not resolved
            // against the ListView.
            convertView = inflater.inflate(R.layout.litem_ordergoods_0,null);
            viewHolder = new ViewHolder();
            viewHolder.iv_goodsimg = (ImageView)convertView.findViewById(R.id.iv_goodsimg);
            viewHolder.tv_goodsname = (TextView)convertView.findViewById(R.id.tv_goodsname);
            viewHolder.tv_goodsjiage = (TextView)convertView.findViewById(R.id.tv_goodsjiage);
            viewHolder.tv_goodsnumber = (TextView)convertView.findViewById(R.id.tv_goodsnumber);
            viewHolder.tv_goodsattr = (TextView)convertView.findViewById(R.id.tv_goods_attr);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        Goods item = list.get(position);
        // Loads the image from getGoodsImgWithOutBase, where OrdergoodsAdapter1 uses getGoodsImg.
        GlideUtils.getInstance().loadImage(item.getGoodsImgWithOutBase(), viewHolder.iv_goodsimg);
        viewHolder.tv_goodsname.setText(item.getGoodsName());
        viewHolder.tv_goodsjiage.setText(item.getShopPrice());
        // The quantity is prefixed with "x", so a num of 2 shows "x2".
        viewHolder.tv_goodsnumber.setText("x"+item.getNum().toString());
        viewHolder.tv_goodsattr.setText(item.getAttrString());
        return convertView;
    }
    class ViewHolder{
        ImageView iv_goodsimg;
        TextView tv_goodsname,tv_goodsjiage,tv_goodsnumber,tv_goodsattr;
    }
}
