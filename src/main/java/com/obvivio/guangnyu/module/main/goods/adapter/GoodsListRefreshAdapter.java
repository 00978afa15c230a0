/*
 * Binds goods to RecyclerView rows showing name, buyer count, price and image, and turns a tap
 * into a server check before opening that goods on a new detail screen. The adapter lives inside a
 * GoodsDetailActivity. A tap reads the goods id from that activity's goodsList at the bound
 * position and sends it to cartCheck. On a non-zero status, it either shows a toast when the first
 * returned goods has id -1, or finishes the current detail screen and starts a fresh one for the
 * tapped id.
 */
package com.obvivio.guangnyu.module.main.goods.adapter;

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

/**
 * 商品列表
 */
public class GoodsListRefreshAdapter extends RecyclerView.Adapter<GoodsListRefreshAdapter.ViewHolder> {
    private List<Goods> list;
    private GoodsDetailActivity context;

    public GoodsListRefreshAdapter(GoodsDetailActivity context, List<Goods> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * Appends to the same list the adapter was built with and does not notify, so the caller must
     * call a notify method for the new rows to appear.
     */
    public void add(List<Goods> list) {
        this.list.addAll(list);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_goods_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Goods goods = list.get(position);
        holder.name.setText(goods.getGoodsName());
        // The buyer count is placed in a template, e.g. a count of 12 shows as 12 followed by the
        // paid-buyers label.
        holder.num.setText(String.format("%s人付款", goods.getPeople()));
        holder.price.setText(goods.getShopPrice());
        GlideUtils.getInstance().loadImage(goods.getGoodsImg(), holder.img);
        holder.root.setOnClickListener(view -> {
            // The position captured here is the one at bind time, and the id comes from the
            // activity's goodsList rather than this adapter's list.
            String goodsId = context.goodsList.get(position).getGoodsId().toString();
            Map<String, String> map = new HashMap<>();
            map.put("goodsid", goodsId);
            // The id is sent as goodsid together with a fixed goodstype of 1.
            map.put("goodstype", "1");
            PersonalCenterHttpMethods.getInstance().cartCheck(new Observer<Data<Goods>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Data<Goods> data) {
                    if (data.getStatus() == 0) {

                    } else {
                        if (data.getList(Goods.class).get(0).getGoodsId().toString().equals("-1")) {
                            ToastUtil.shortToast("商品已经下架了~");
                        } else {
                            Intent intent = new Intent(context, GoodsDetailActivity.class);
                            intent.putExtra("id", goodsId);
                            // The current detail screen is finished before the new one starts, so
                            // Back does not return to the goods the user came from.
                            context.finish();
                            context.startActivity(intent);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                }
            }, map);

        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout root;
        TextView num, name, price;
        ImageView img;
        public ViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.cl_root);
            name = view.findViewById(R.id.tv_shopping_name);
            num = view.findViewById(R.id.tv_pay_num);
            price = view.findViewById(R.id.tv_price);
            img = view.findViewById(R.id.iv_shopping_img);
        }
    }

}
