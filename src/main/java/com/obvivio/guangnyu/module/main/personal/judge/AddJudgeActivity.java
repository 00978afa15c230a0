/*
 * Lets the user write a review for each item of one order and upload the reviews. It fetches the
 * order's goods using the "id" extra and builds one row per item, with empty text and a rating of
 * "0". CommentAdapter shows these rows, and its callbacks write the rating, the text and the
 * picked images back into the same row objects. Image picking goes through PictureSelector with
 * request code 188, and the result is stored on the row at item_pos. Submitting first checks that
 * every row has text, then posts the rows one at a time: each success removes the first row and
 * sends the next, and after the last one the activity sets result code 2 and finishes.
 */
package com.obvivio.guangnyu.module.main.personal.judge;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.module.main.personal.judge.adapter.CommentAdapter;
import com.obvivio.guangnyu.module.main.personal.order.OrderHttpMethods;
import com.obvivio.guangnyu.module.main.personal.order.fragment.AllOrderFragment;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.module.view.WeiboDialogUtils;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddJudgeActivity extends AppCompatActivity implements CommentAdapter.OnStatusListener {

    private Toolbar toolbar;
    private TextView tvTitle;
    private RecyclerView commentListView;
    private CommentAdapter commentAdapter;
    /**
     * Row models, one per ordered item. The adapter holds this same list, and every adapter
     * callback uses its position as an index into it.
     */
    private ArrayList<MemberEntityImpl> mList;
    /**
     * Passed to the picker as the images already selected. After a pick it is replaced by the list
     * the picker returns.
     */
    private List<LocalMedia> selectList = new ArrayList<>(); //已选择的图片
    /**
     * The row that the next picker result is written to. It is updated only after addPicture has
     * compared it with the tapped row.
     */
    private int item_pos = 0; //所点击item的下标
    private Button submit;
    /**
     * Comes from the "id" intent extra and is sent both with the detail request and with every
     * review.
     */
    String orderid;
    /**
     * Points to mList itself, not a copy, so removing rows during submission also removes them
     * from the screen.
     */
    private ArrayList<MemberEntityImpl> pingjiatijiaolist;
    private Button bt_tijiao;
    private Dialog mWeiboDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_judge);
        initview();

    }



    private void initview() {
        StatusBarUtil.setStatusBar(this, true, false);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        tvTitle.setText("发布评价");
        // This finds the same view as bt_tijiao below; only bt_tijiao gets a click listener.
        submit = (Button) findViewById(R.id.bt_tijiao);
        commentListView = (RecyclerView) findViewById(R.id.lv_comments);
        mList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentListView.setLayoutManager(linearLayoutManager);
        // This must be read before loading() runs, because the detail request sends it as
        // "orderid".
        orderid = getIntent().getStringExtra("id");


        // The adapter wraps mList itself, so rows added later appear once notifyDataSetChanged is
        // called.
        commentAdapter = new CommentAdapter( mList, this);
        // 点击事件/图片删除事件接口
        commentAdapter.setOnStatusListener(this);
        commentListView.setAdapter(commentAdapter);
        bt_tijiao = (Button)findViewById(R.id.bt_tijiao);
        bt_tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tijiaopingjia();
            }
        });

        // The request is asynchronous. The list stays empty until a successful response arrives,
        // and stays empty if the request fails, because onError does nothing.
        loading();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so every menu selection counts as handled.
        return true;
    }

    private void loading() {
        Map<String, String> params = new HashMap<>();
        params.put("orderid", orderid);
        OrderHttpMethods.getInstance().orderDetail(new Observer<Data>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override

            public void onNext(Data data) {
                // A status of 0 shows the server's message and adds no rows.
                if (data.getStatus() == 0) {
                    ToastUtil.shortToast(data.getMsg());
                    return;
                }
                JSONObject jsonObject = data.getObject();
                // The "goods" field of the response object is parsed as a JSON array of Goods, and
                // each element becomes one row.
                List<Goods> listgoods = jsonObject.parseArray(jsonObject.getString("goods"), Goods.class);

                for(int i = 0; i < listgoods.size(); i++){
                    MemberEntityImpl memberEntityImpl = new MemberEntityImpl();
                    // Each row gets its own new image list, so handing one row's list to the
                    // picker never shares it with another row.
                    memberEntityImpl.setCommentImgs(new ArrayList<LocalMedia>());
                    memberEntityImpl.setGoodid(listgoods.get(i).getGoodsId()+"");
                    memberEntityImpl.setGoodname(listgoods.get(i).getGoodsName());
                    memberEntityImpl.setGoodsnumber(listgoods.get(i).getGoodsNum()+"");
                    memberEntityImpl.setGoodsimg(listgoods.get(i).getGoodsImg());
                    memberEntityImpl.setShuxing(listgoods.get(i).getGoodsAttr());
                    memberEntityImpl.setGoodspice(listgoods.get(i).getShopPrice());
                    memberEntityImpl.setXingji("0");
                    // Text starts empty, so submission stays blocked until the user types
                    // something in every row.
                    memberEntityImpl.setPingjianeirong("");
                    mList.add(memberEntityImpl);
                }




                commentAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(Throwable e) {


            }

            @Override
            public void onComplete() {


            }
        }, params);
    }

    private void tijiaopingjia() {
        pingjiatijiaolist = mList;
        // With no rows (the goods did not load) there is nothing to send.
        if (pingjiatijiaolist.isEmpty()) return;
        for (int i = 0; i < pingjiatijiaolist.size(); i++){
            String text = pingjiatijiaolist.get(i).getPingjianeirong();
            // Only null or empty text blocks submission. Whitespace-only text passes, and a rating
            // still at "0" is not checked.
            if (text == null || text.equals("")){
                ToastUtil.shortToast("评价内容不能为空");
                return;
            }
        }
        // The loading dialog is opened once before the first request. It is closed on each failure
        // path and after the last success.
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(AddJudgeActivity.this, "加载中...");
        submitJudge();

    }



    /**
     * 条目的背景点击事件
     */
    @Override
    public void onSetStatusListener(int postion) {
        // addPicture runs before item_pos is updated, so its comparison sees the row picked
        // before. For example, on a first tap of row 0, item_pos is already 0, so the initial
        // empty selectList is kept.
        addPicture(postion);
        item_pos = postion;
    }

    /**
     * 添加图片
     */
    private void addPicture(int postion) {
        //判断要查看的图片是否是别的条目的，不是的话，就清空之前已选择的图片，重新加载图片
        if (item_pos != postion) {
            // This takes the row's own list instead of calling clear(). The previous row still holds
            // the old list object, and clearing it would wipe that row's images; this row's images
            // stay selected, so a new pick adds to them.
            selectList = mList.get(postion).getCommentImgs();
        }
        // Request code 188 must match the case in onActivityResult. The picker allows 1 to 4
        // images and includes a camera button.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(4)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(2)// 多选
                .previewImage(true)// 是否可预览图片
                .compressGrade(3)
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .compressMode(1)// 压缩模式
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .hideBottomControls(false)// 是否隐藏uCrop工具栏
                .isGif(true)// 是否显示gif图片
                .openClickSound(false)// 是否开启点击声音
                .selectionMedia(selectList)// 传入已选图片
                .forResult(188);
    }


    /**
     * 删除图片的点击事件
     */
    @Override
    public void onDeleteListener(int position, int checkedPosition) {
        MemberEntityImpl item = mList.get(position);
        List<LocalMedia> imagList = item.getCommentImgs();
        // The row's own list is changed in place, so the same list object stays on the row. Only
        // that row is redrawn.
        imagList.remove(checkedPosition);
        item.setCommentImgs(imagList);
        mList.set(position, item);
        commentAdapter.notifyItemChanged(position);
    }

    /**
     * 图片的点击事件
     */
    @Override
    public void onSetListener(int position, int index) {
        // The preview shows the images of the tapped row.
        PictureSelector.create(this)
                .externalPicturePreview(index, mList.get(position).getCommentImgs());
    }

    @Override
    public void onpingjiaListener(int postion, String pingfen) {
        // The rating arrives as a string and is later sent unchanged as "stade".
        mList.get(postion).setXingji(pingfen);

    }

    @Override
    public void onpingjianeirongListener(int postion, String neirong) {
        mList.get(postion).setPingjianeirong(neirong);

    }

    /**
     * 图片的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick leaves every row unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 188:
                //图片选择结果回调
                selectList = PictureSelector.obtainMultipleResult(data);
                MemberEntityImpl item = mList.get(item_pos);
                item.setCommentImgs(selectList);
                mList.set(item_pos, item);
                commentAdapter.notifyItemChanged(item_pos);

                break;
        }
    }

    /**
     * 提交评价，逐条提交第一条并在成功后继续提交剩余的
     */
    private void submitJudge(){
        // Each call sends only the first row. Its images are turned into Files using their local
        // paths.
        List<File> photo = new ArrayList<>();
        for (int i = 0; i < pingjiatijiaolist.get(0).getCommentImgs().size(); i++) {
            photo.add(new File(pingjiatijiaolist.get(0).getCommentImgs().get(i).getPath()));
        }
        Map<String, String> params = new HashMap<>();
        params.put("userid", SPUtils.getUserId().toString());
        params.put("orderid", orderid);
        params.put("goodsid", pingjiatijiaolist.get(0).getGoodid());
        params.put("stade", pingjiatijiaolist.get(0).getXingji());
        params.put("content", pingjiatijiaolist.get(0).getPingjianeirong() );
        params.put("goodsattr", pingjiatijiaolist.get(0).getShuxing());
        JudgeHttpMethods.getInstance().applyJudge(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                if (data.getStatus() == 0) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    ToastUtil.shortToast("提交失败");
                    return;
                }
                if (data.getStatus() == 1) {
                    // Because this list is mList, the row also leaves the adapter, and
                    // notifyDataSetChanged removes it from the screen.
                    pingjiatijiaolist.remove(0);
                    // The row last picked into moves up with the others.
                    item_pos--;
                    commentAdapter.notifyDataSetChanged();
                    // Each request is started from the previous one's success. For example, 3 rows
                    // produce 3 requests in order, and the third success finishes the activity.
                    if (pingjiatijiaolist.size() > 0)
                        submitJudge();
                    else {
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                        ToastUtil.shortToast("提交成功");
                        // Sets the static AllOrderFragment.nowOrder to 3 and hands result code 2
                        // to the caller before closing.
                        AllOrderFragment.nowOrder = 3;
                        setResult(2);
                        finish();
                    }

                }

            }

            @Override
            public void onError(Throwable e) {
                // Rows that were already sent are gone from the list, so tapping submit again
                // sends only the rows that remain.
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                ToastUtil.shortToast("提交失败");

            }

            @Override
            public void onComplete() {

            }
        }, params, photo);
    }

}
