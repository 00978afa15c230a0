/*
 * Shows the subcategories of the top-level category whose id arrives in the arguments under TAG.
 * They appear as a grid with a banner image, or as an empty-state layout when there are none.
 * initView reads the id during onCreateView, and onStart posts it as the yifenleiid field,
 * repeating the request on each start. A successful reply parses the list JSON into FenLei2 items
 * for XiaofenleiAdapter, and tapping a cell opens GoodsListActivity with that item's category id.
 */
package com.obvivio.guangnyu.module.main.classification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.FenLei2;
import com.obvivio.guangnyu.module.main.goods.GoodsListActivity;
import com.obvivio.guangnyu.utils.GlideUtils;
import com.obvivio.guangnyu.utils.StringUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XisofenleiFragment extends Fragment {
    /**
     * Key under which the parent stores the category id string in the arguments bundle.
     */
    public  static final String TAG= "XisofenleiFragment";
    private GridView gv_xiaofenlei;
    private Context context;
    private List<FenLei2> xiaofenleilist;
    private XiaofenleiAdapter xiaofenleiAdapter;
    private LinearLayout main;
    private TextView load;
    private ConstraintLayout cl_no;
    private String yiFenLeiId;
    private ImageView erJiFenLei;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_xisofenlei, null);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this fragment reloads its grid from the server.
        initXiaoFenLie();
    }


    private void initXiaoFenLie() {
        Map<String, String> map = new HashMap<>();
        map.put("yifenleiid", yiFenLeiId);
        FenLeiHttpMethods.getInstance().erJiFenLei(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                // Status 0 returns without touching the views, so the loading text stays visible.
                if (data.getStatus() == 0) {
                    return;
                }
                load.setVisibility(View.GONE);
                String lists = data.getObject().getString("list");
                String banner = data.getObject().getString("banner");
                // A null value, an empty string and the JSON empty array all count as no
                // subcategories. The grid becomes INVISIBLE, which keeps its space, and the
                // empty-state layout appears.
                if (lists == null || lists.equals("") || lists.equals("[]")) {
                    cl_no.setVisibility(View.VISIBLE);
                    gv_xiaofenlei.setVisibility(View.INVISIBLE);
                    // In the empty case the banner loads only when it is present; the non-empty
                    // path below loads it in every case.
                    if (banner != null && !banner.equals("")) {
                        // The banner path goes through StringUtils.delZhuanYi and is appended to a
                        // fixed base address.
                        GlideUtils.getInstance().loadImage("http://shop.example/" + StringUtils.delZhuanYi(banner), erJiFenLei);
                    }
                    return;
                }
                // fastjson maps each array element to a FenLei2, and the adapter holds this same
                // list.
                xiaofenleilist = JSONObject.parseArray(lists, FenLei2.class);
                GlideUtils.getInstance().loadImage("http://shop.example/" + StringUtils.delZhuanYi(banner), erJiFenLei);
                cl_no.setVisibility(View.GONE);
                gv_xiaofenlei.setVisibility(View.VISIBLE);
                xiaofenleiAdapter = new XiaofenleiAdapter(context, xiaofenleilist);
                gv_xiaofenlei.setAdapter(xiaofenleiAdapter);
            }

            @Override
            public void onError(Throwable e) {
                // A failed request shows the empty-state layout, the same as an empty list.
                load.setVisibility(View.GONE);
                cl_no.setVisibility(View.VISIBLE);
                gv_xiaofenlei.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onComplete() {
                // The listener is attached when the stream completes and reads xiaofenleilist at
                // click time. Position is the list index because the adapter's ids are positions.
                gv_xiaofenlei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context, GoodsListActivity.class);
                        intent.putExtra("id", xiaofenleilist.get(position).getCatId().toString());
                        startActivity(intent);
                    }
                });
            }
        }, map);
    }

    private void initView(View view) {
        // The arguments must be set before the fragment is attached, as ClassificationMainFragment
        // does, or this call throws. The id is read here so that onStart can use it.
        yiFenLeiId = getArguments().getString(TAG);
        gv_xiaofenlei = view.findViewById(R.id.gv_xiaofenlei);
        main = view.findViewById(R.id.ll_main);
        load = view.findViewById(R.id.tv_load);
        cl_no = view.findViewById(R.id.cl_news_no);
        erJiFenLei = view.findViewById(R.id.iv_er_ji);
    }
}
