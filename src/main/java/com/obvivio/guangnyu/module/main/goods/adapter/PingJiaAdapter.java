/*
 * Fills the rows of a goods review list with the reviewer photo, a rating icon and label, a masked
 * reviewer name, time, attribute, text and a grid of review pictures. The pictures come from a
 * JSON array string in each review, and tapping one opens JudgePicShowActivity with that picture's
 * full address. New pages of reviews are appended with add(), which refreshes the list itself.
 */
package com.obvivio.guangnyu.module.main.goods.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.MyJudge;
import com.obvivio.guangnyu.module.main.personal.judge.JudgePicShowActivity;
import com.obvivio.guangnyu.utils.GlideUtils;
import com.obvivio.guangnyu.utils.ResUtils;
import com.obvivio.guangnyu.utils.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.MessageFormat;
import java.util.List;

public class PingJiaAdapter extends BaseAdapter {
    //评价 list
    private List<MyJudge> pingJiaList;
    private LayoutInflater inflater;
    private Context context;

    public PingJiaAdapter(Context context, List<MyJudge> pingJiaList) {
        this.pingJiaList = pingJiaList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends to the list given to the constructor, which the adapter holds by reference, then
     * redraws every row.
     */
    public void add(List<MyJudge> list) {
        pingJiaList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pingJiaList.size();
    }

    @Override
    public Object getItem(int i) {
        return pingJiaList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            // Views are looked up once per inflated row and cached in the ViewHolder tag, so
            // recycled rows skip the lookups.
            convertView = inflater.inflate(R.layout.item_goods_judge, null);
            holder = new ViewHolder();
            holder.head = convertView.findViewById(R.id.riv_head);
            holder.ivJudge = convertView.findViewById(R.id.iv_judge);
            holder.tvJudge = convertView.findViewById(R.id.tv_judge);
            holder.tvTime = convertView.findViewById(R.id.tv_time);
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.tvClass = convertView.findViewById(R.id.tv_class);
            holder.tvJudgeMain = convertView.findViewById(R.id.tv_judge_main);
            holder.judgePic = convertView.findViewById(R.id.gv_judge_pic);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyJudge judge = pingJiaList.get(i);
        // Photo paths are relative: they go through StringUtils.delZhuanYi and are placed after
        // the shop's base address before loading. Picture taps below build their address the same
        // way.
        GlideUtils.getInstance().loadImage("http://shop.example/" + StringUtils.delZhuanYi(judge.getUserPhoto()), holder.head);
        // Score text 0, 1 and 2 select the good, medium and bad icon and label respectively.
        if (judge.getGoodsScore().equals("0")) {
            holder.ivJudge.setImageDrawable(ResUtils.getDrawable(R.drawable.good));
            holder.tvJudge.setText("好评");
        } else if (judge.getGoodsScore().equals("1")) {
            holder.ivJudge.setImageDrawable(ResUtils.getDrawable(R.drawable.medium));
            holder.tvJudge.setText("中评");
        } else if (judge.getGoodsScore().equals("2")) {
            holder.ivJudge.setImageDrawable(ResUtils.getDrawable(R.drawable.bad));
            holder.tvJudge.setText("差评");
        }
        String name = judge.getUserName();
        // Names longer than one character keep only their first and last characters with two
        // asterisks between them, e.g. abcd shows as a**d and ab as a**b.
        if (name.length() == 1) {
            holder.tvName.setText(name);
        } else {
            StringBuilder builder = new StringBuilder(name);
            holder.tvName.setText(MessageFormat.format("{0}**{1}", builder.charAt(0), builder.charAt(builder.length() - 1)));
        }
        holder.tvTime.setText(judge.getCreateTime());
        holder.tvJudgeMain.setText(judge.getContent());
        holder.tvClass.setText(judge.getGoodAttr());
        // fastjson parses the images field as a list of strings. The grid is shown only when that
        // list exists, has entries, and its first entry is not empty text.
        List<String> imgList = JSONObject.parseArray(judge.getImages(), String.class);
        if (imgList != null && imgList.size() > 0 && !imgList.get(0).equals("")) {
            // A new picture adapter is made on every bind, since a recycled row's grid would
            // otherwise still show the pictures of the review it last held.
            PingJiaPicAdapter adapter = new PingJiaPicAdapter(context, imgList);
            holder.judgePic.setAdapter(adapter);
            holder.judgePic.setVisibility(View.VISIBLE);
            // Here position is the grid cell index, not the row index. imgList is the list captured
            // for this bind.
            holder.judgePic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, JudgePicShowActivity.class);
                    intent.putExtra("url", "http://shop.example/" + StringUtils.delZhuanYi(imgList.get(position)));
                    context.startActivity(intent);
                }
            });
        } else {
            // Hiding the grid and removing its listener keeps a recycled row from showing or
            // opening the pictures of the review it held before.
            holder.judgePic.setVisibility(View.GONE);
            holder.judgePic.setOnItemClickListener(null);
        }

        return convertView;
    }

    class ViewHolder {
        RoundedImageView head;
        ImageView ivJudge;
        TextView tvJudge, tvTime, tvName, tvClass, tvJudgeMain;
        GridView judgePic;
    }
}
