/*
 * Binds rows the same way as OrdergoodsAdapter0 and uses the same row layout; OrderdetailsActivity
 * uses it for its goods list. It differs in where it reads each field: the image comes from
 * getGoodsImg, price and quantity each come from two fields with a fallback, and the attributes
 * come from getGoodsAttr. Rows are recycled through a ViewHolder stored in the view's tag.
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
 * 订单详情的商品列表的适配器
 */
public class OrdergoodsAdapter1 extends BaseAdapter {
    private List<Goods> list;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The list is held by reference and read on every getCount and getView call.
     */
    public OrdergoodsAdapter1(Context context,List<Goods> list ) {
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
        // Positions serve as item ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Shares litem_ordergoods_0 with OrdergoodsAdapter0, so both adapters depend on the
            // same view ids.
            convertView = inflater.inflate(R.layout.litem_ordergoods_0, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_goodsimg = (ImageView) convertView.findViewById(R.id.iv_goodsimg);
            viewHolder.tv_goodsname = (TextView) convertView.findViewById(R.id.tv_goodsname);
            viewHolder.tv_goodsjiage = (TextView) convertView.findViewById(R.id.tv_goodsjiage);
            viewHolder.tv_goodsnumber = (TextView) convertView.findViewById(R.id.tv_goodsnumber);
            viewHolder.tv_goodsattr = (TextView) convertView.findViewById(R.id.tv_goods_attr);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row returns its holder from the tag and skips the lookups. Every text
            // field below is then rewritten, so no text is left over from the row it showed
            // before.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Goods item = list.get(position);
        // Uses getGoodsImg as given, unlike OrdergoodsAdapter0, which uses getGoodsImgWithOutBase.
        GlideUtils.getInstance().loadImage(item.getGoodsImg(), viewHolder.iv_goodsimg);
        viewHolder.tv_goodsname.setText(item.getGoodsName());
        // Price falls back from shopPrice to goodsPrice. If both are null or empty, the text is
        // cleared, so a recycled row does not keep the previous row's price.
        if (item.getShopPrice() != null && !item.getShopPrice().equals(""))
            viewHolder.tv_goodsjiage.setText(item.getShopPrice());
        else
            if (item.getGoodsPrice() != null && !item.getGoodsPrice().equals(""))
                viewHolder.tv_goodsjiage.setText(item.getGoodsPrice());
            else
                viewHolder.tv_goodsjiage.setText("");

        // Quantity comes from goodsNum, else goodsNums. For example, goodsNum 3 shows "x3". If
        // both are missing, the text is cleared, so a recycled row does not keep its old quantity.
        if (item.getGoodsNum() != null && !item.getGoodsNum().toString().equals(""))
            viewHolder.tv_goodsnumber.setText("x" + item.getGoodsNum().toString());
        else
            if (item.getGoodsNums() != null && !item.getGoodsNums().toString().equals(""))
            viewHolder.tv_goodsnumber.setText("x"+item.getGoodsNums().toString());
            else
            viewHolder.tv_goodsnumber.setText("");

        // Attributes come from getGoodsAttr, not from getAttrString as in OrdergoodsAdapter0.
        viewHolder.tv_goodsattr.setText(item.getGoodsAttr());
        return convertView;
    }

    class ViewHolder{
        ImageView iv_goodsimg;
        TextView tv_goodsname;
        TextView tv_goodsjiage;
        TextView tv_goodsnumber;
        TextView tv_goodsattr;
    }
}
