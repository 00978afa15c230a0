/*
 * Fills a ListView with review records, one MyJudge per row, reusing rows through a ViewHolder
 * stored as the view's tag. Each row shows a masked user name, an avatar, a rating icon and label,
 * the time, the text, an optional image grid and the reviewed product. Tapping an image opens
 * JudgePicShowActivity with that image's URL. Tapping the product block first calls
 * PersonalCenterHttpMethods.cartCheck for the first goods entry, and opens GoodsDetailActivity
 * only when the reply has a nonzero status and the returned id is not -1.
 */
package com.obvivio.guangnyu.module.main.personal.judge.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.entity.MyJudge;
import com.obvivio.guangnyu.module.main.goods.GoodsDetailActivity;
import com.obvivio.guangnyu.module.main.goods.adapter.PingJiaPicAdapter;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.module.main.personal.judge.JudgePicShowActivity;
import com.obvivio.guangnyu.module.view.NoScrollGridView;
import com.obvivio.guangnyu.utils.GlideUtils;
import com.obvivio.guangnyu.utils.ResUtils;
import com.obvivio.guangnyu.utils.StringUtils;
import com.obvivio.guangnyu.utils.ToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyJudgeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference from the constructor; add appends to this same list.
     */
    private List<MyJudge> list;

    class ViewHolder {
        TextView tvName;
        RoundedImageView head;
        ImageView ivJudge;
        TextView tvJudge;
        TextView tvTime;
        TextView tvClass;
        TextView tvJudgeMain;
        NoScrollGridView judgePic;

        ImageView ivShoppingImg;
        TextView tvShoppingName;
        TextView tvAttr;
        TextView tvPrice;
        ConstraintLayout clJudgeMain;
    }

    public MyJudgeAdapter(Context context, List<MyJudge> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Appends to the shared list without notifying anyone, so the caller must call
     * notifyDataSetChanged for the ListView to show the new rows.
     */
    public void add(List<MyJudge> list) {
        this.list.addAll(list);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // convertView is null only when the ListView has no row to recycle. Views are looked up
        // once and the holder is kept in the tag, so later calls only rebind data.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_judge, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.head = convertView.findViewById(R.id.riv_head);
            viewHolder.ivJudge = convertView.findViewById(R.id.iv_judge);
            viewHolder.tvJudge = convertView.findViewById(R.id.tv_judge);
            viewHolder.tvTime = convertView.findViewById(R.id.tv_time);
            viewHolder.tvClass = convertView.findViewById(R.id.tv_class);
            viewHolder.tvJudgeMain = convertView.findViewById(R.id.tv_judge_main);
            viewHolder.judgePic = convertView.findViewById(R.id.gv_judge_pic);

            viewHolder.tvAttr = convertView.findViewById(R.id.tv_attr);
            viewHolder.ivShoppingImg = convertView.findViewById(R.id.iv_shopping_img);
            viewHolder.tvShoppingName = convertView.findViewById(R.id.tv_shopping_name);
            viewHolder.tvPrice = convertView.findViewById(R.id.tv_price);
            viewHolder.clJudgeMain = convertView.findViewById(R.id.cl_judge_goods);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MyJudge judge = list.get(position);

        String name = judge.getUserName();
        // Names longer than one character keep their first and last characters around a fixed
        // mask: "abcd" and "ab" both become a**b-style text, as in a**d and a**b. The name must be
        // non-null and non-empty, because the else branch reads charAt(0).
        if (name.length() == 1) {
            viewHolder.tvName.setText(name);
        } else {
            StringBuilder sb = new StringBuilder(name);
            viewHolder.tvName.setText(MessageFormat.format("{0}**{1}", String.valueOf(sb.charAt(0)), sb.charAt(sb.length() - 1)));
        }
        // Image paths from the record are passed through StringUtils.delZhuanYi and appended to a
        // fixed host prefix. The goods image and each review image use the same form.
        GlideUtils.getInstance().loadImage("http://shop.example/" + StringUtils.delZhuanYi(judge.getUserPhoto()), viewHolder.head);
        // Only "0", "1" and "2" set the icon and label. Any other score leaves whatever a recycled
        // row showed before, and a null score throws at equals.
        if (judge.getGoodsScore().equals("0")) {
            viewHolder.ivJudge.setImageDrawable(ResUtils.getDrawable(R.drawable.good));
            viewHolder.tvJudge.setText("好评");
        } else if (judge.getGoodsScore().equals("1")) {
            viewHolder.ivJudge.setImageDrawable(ResUtils.getDrawable(R.drawable.medium));
            viewHolder.tvJudge.setText("中评");
        } else if (judge.getGoodsScore().equals("2")) {
            viewHolder.ivJudge.setImageDrawable(ResUtils.getDrawable(R.drawable.bad));
            viewHolder.tvJudge.setText("差评");
        }
        viewHolder.tvTime.setText(judge.getCreateTime());
        viewHolder.tvJudgeMain.setText(judge.getContent());

        // The images field is a JSON array of path strings. The grid is shown only when it parses
        // to a non-empty list whose first entry is neither "" nor "[]".
        List<String> imgList = JSONObject.parseArray(judge.getImages(), String.class);
        if (imgList != null && imgList.size() > 0 && !imgList.get(0).equals("") && !imgList.get(0).equals("[]")) {
            PingJiaPicAdapter adapter = new PingJiaPicAdapter(context, imgList);
            viewHolder.judgePic.setAdapter(adapter);
            viewHolder.judgePic.setVisibility(View.VISIBLE);
            viewHolder.judgePic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, JudgePicShowActivity.class);
                    intent.putExtra("url", "http://shop.example/" + StringUtils.delZhuanYi(imgList.get(position)));
                    context.startActivity(intent);
                }
            });
        } else {
            viewHolder.judgePic.setVisibility(View.GONE);
            // The listener is cleared so that a recycled row without images does not keep a
            // previous row's click handler.
            viewHolder.judgePic.setOnItemClickListener(null);
        }

        GlideUtils.getInstance().loadImage("http://shop.example/" + StringUtils.delZhuanYi(judge.getGoodsImg()), viewHolder.ivShoppingImg);
        viewHolder.tvShoppingName.setText(judge.getGoodsName());
        viewHolder.tvPrice.setText(judge.getShopPrice());
        viewHolder.tvClass.setText(judge.getGoodAttr());

        // The goods field is parsed when the row is bound, but only read on tap. It must hold at
        // least one entry, or get(0) throws when the block is clicked.
        List<Goods> goodsList = JSONObject.parseArray(judge.getGoods(), Goods.class);
        viewHolder.clJudgeMain.setOnClickListener(v -> {
            String goodsId = goodsList.get(0).getGoodsId()+"";

            final Map<String, String> map = new HashMap<>();
            map.put("goodsid", goodsId);
            map.put("goodstype", "1");
            // The request sends goodsid from the first goods entry and a fixed goodstype of "1".
            // The detail screen opens only from onNext, after both checks below pass.
            PersonalCenterHttpMethods.getInstance().cartCheck(new Observer<Data<Goods>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Data<Goods> goodsData) {
                    // A status of 0 ends the tap silently, with no message and no navigation.
                    if (goodsData.getStatus() == 0) {
                        return;
                    }
                    // The reply's first goods id of -1 shows a toast instead of opening the detail
                    // screen. A reply with an empty list throws here.
                    if (goodsData.getList(Goods.class).get(0).getGoodsId().toString().equals("-1")) {
                        ToastUtil.shortToast("商品已经下架了~");
                        return;
                    }
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("id", goodsId);
                    context.startActivity(intent);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            }, map);
        });
        return convertView;
    }
}
