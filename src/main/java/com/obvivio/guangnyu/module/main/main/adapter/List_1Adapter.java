/*
 * Builds the recommendation rows: each FenLei3 category becomes a banner image above a horizontal
 * strip of its goods, which are parsed from a JSON string on every bind. Tapping the image stores
 * the category id in the static ClassificationMainFragment.nowId and asks MainActivity to switch
 * to its classification page, so the adapter needs a MainActivity rather than any Context. Tapping
 * a good first asks PersonalCenterHttpMethods.cartCheck whether it is still available and opens
 * GoodsDetailActivity only when the reply passes. After the goods are bound, the strip's height is
 * set to the measured height of its first item.
 */
package com.obvivio.guangnyu.module.main.main.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.FenLei3;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.module.main.MainActivity;
import com.obvivio.guangnyu.module.main.classification.ClassificationMainFragment;
import com.obvivio.guangnyu.module.main.goods.GoodsDetailActivity;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.module.view.HorizontalListView;
import com.obvivio.guangnyu.utils.GlideUtils;
import com.obvivio.guangnyu.utils.StringUtils;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class List_1Adapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<FenLei3> list;
    private MainActivity context;

    public List_1Adapter(MainActivity context, List<FenLei3> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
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
        // Row ids are the category ids rather than positions.
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recommend_list1, null);
            holder = new ViewHolder();
            holder.classImg = convertView.findViewById(R.id.iv_class_img);
            holder.listView = convertView.findViewById(R.id.hor_list_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //绑定数据
        FenLei3 fenLei3 = list.get(position);
        // With no image path, the row shows no image and a tap on it does nothing.
        if (fenLei3.getTupanfile() != null) {
            // The stored path goes through StringUtils.delZhuanYi and is appended to a fixed base
            // URL.
            GlideUtils.getInstance().loadImage("http://shop.example/" + StringUtils.delZhuanYi(fenLei3.getTupanfile()), holder.classImg);
            holder.classImg.setOnClickListener((v)->{
                // The id is set before changePage, since this static field is the only way the
                // choice is passed along.
                ClassificationMainFragment.nowId = fenLei3.getId();
                context.changePage(context.classificationFragment);
            });
        } else {
            // Clears any image Glide left from an earlier bind of this recycled row and drops the
            // old tap handler.
            Glide.with(GuangYuApp.context).clear(holder.classImg);
            holder.classImg.setOnClickListener(null);
        }
        // A missing or empty JSON array gives null or an empty list, and both are handled below.
        List<Goods> goodsList = JSONObject.parseArray(fenLei3.getGoods(), Goods.class);
        if (goodsList == null || goodsList.size() == 0) {
            // Replaces the previous row's goods with an empty strip. Returning early skips
            // setListViewHeight, which needs an item at position 0.
            holder.listView.setAdapter(new HorListAdapter(context, new ArrayList<>()));
            return convertView;
        }

        HorListAdapter horListAdapter = new HorListAdapter(context, goodsList);
        holder.listView.setAdapter(horListAdapter);
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This position is the tapped item in the strip and hides the row's position.
                String goodsid = goodsList.get(position).getGoodsId().toString();
                Map<String,String> map = new HashMap<>();
                map.put("goodsid",goodsid);
                map.put("goodstype","1");
                PersonalCenterHttpMethods.getInstance().cartCheck(new Observer<Data<Goods>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Data<Goods> data) {
                        // Status 0 ends without a message. Otherwise, the first returned good
                        // having id -1 marks the good as withdrawn.
                        if (data.getStatus()==0) return;
                        String goodsId  = data.getList(Goods.class).get(0).getGoodsId().toString();
                        if (goodsId.equals("-1")){
                            ToastUtil.shortToast("商品已经下架了~");
                            return;
                        }
                        Intent intent = new Intent(context, GoodsDetailActivity.class);
                        // Opens the detail screen with the id that was tapped, not the id returned
                        // by the check.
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


            }
        });
        setListViewHeight(holder.listView);
        return convertView;
    }

    /**
     * Requires a non-empty adapter. measure(0, 0) passes unspecified specs, so item 0 reports its
     * natural height, and that one height becomes the strip's height. If item 0 is 120px tall, the
     * strip is 120px tall whatever the other items measure.
     */
    void setListViewHeight(HorizontalListView listView) {
        // 取第一个子项View
        View listItem = listView.getAdapter().getView(0, null, listView);
        // 测量子项View 的宽高
        listItem.measure(0, 0);

        int totalHeight = listItem.getMeasuredHeight(); // 以子项高度作为列表高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    class ViewHolder {
        ImageView classImg;
        HorizontalListView listView;
    }
}
