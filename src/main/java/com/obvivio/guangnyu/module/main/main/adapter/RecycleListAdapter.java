/*
 * RecyclerView adapter for goods cards that show an image, name, buyer count and price. Tapping a
 * card checks availability through PersonalCenterHttpMethods.cartCheck and opens
 * GoodsDetailActivity only for an available good. The list is held, not copied.
 */
package com.obvivio.guangnyu.module.main.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.module.main.goods.GoodsDetailActivity;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.utils.GlideUtils;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecycleListAdapter extends RecyclerView.Adapter<RecycleListAdapter.ViewHolder> {
    private List<Goods> list;
    private Context context;

    public RecycleListAdapter(Context context, List<Goods> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Appends in place but sends no notification, so new cards appear only after the caller
     * notifies the adapter.
     */
    public void add(List<Goods> list) {
        this.list.addAll(list);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with false gives the card the RecyclerView's layout params without
        // attaching it; the RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_list2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Goods goods = list.get(position);
        GlideUtils.getInstance().loadImage(goods.getGoodsImg(), holder.img);
        holder.name.setText(goods.getGoodsName());
        // Falls back to getPeople when no sale count is present; a sale count of 12 shows "12人付款".
        if (goods.getSaleCount() == null) {
            holder.salesCount.setText(String.format("%s人付款", goods.getPeople()));
        } else {
            holder.salesCount.setText(String.format("%s人付款", goods.getSaleCount()));
        }
        // A shop price of 9.9 shows "￥9.9".
        holder.price.setText(String.format("￥%s", goods.getShopPrice()));
        holder.root.setOnClickListener((v) -> {
            // String concatenation turns a null id into "null" instead of throwing.
            String goodsid = ""+list.get(position).getGoodsId();
            Map<String,String> map = new HashMap<>();
            map.put("goodsid",goodsid);
            map.put("goodstype","1");
            PersonalCenterHttpMethods.getInstance().cartCheck(new Observer<Data<Goods>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Data<Goods> data) {
                    // Status 0 ends silently, and an id of -1 in the first returned good shows the
                    // withdrawn toast.
                    if (data.getStatus()==0) return;
                    String goodsId  = data.getList(Goods.class).get(0).getGoodsId().toString();
                    if (goodsId.equals("-1")){
                        ToastUtil.shortToast("商品已经下架了~");
                        return;
                    }
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    // Opens the detail screen with the tapped id, not the id returned by the
                    // check.
                    intent.putExtra("id", goodsid);
                    context.startActivity(intent);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            },map);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout root;
        ImageView img;
        TextView name;
        TextView price;
        TextView salesCount;

        /**
         * Looks up each view once per holder, so binds do not call findViewById again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.cl_root);
            img = itemView.findViewById(R.id.iv_shopping_img);
            name = itemView.findViewById(R.id.tv_shopping_name);
            salesCount = itemView.findViewById(R.id.tv_sales_count);
            price = itemView.findViewById(R.id.tv_price);
        }
    }
}
