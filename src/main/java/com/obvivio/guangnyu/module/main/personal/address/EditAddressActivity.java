/*
 * Screen for editing or deleting one saved shipping address, whose id arrives as the intent extra
 * "id". On creation it requests the address detail to prefill the form and the region list to fill
 * a hidden ListView. It installs its click handlers once the region request ends, and builds a
 * confirmation popup for deletion opened from the toolbar menu. The region list slides in over the
 * save button. Background touches, keyboard dismissal, the default-address row, saving and picking
 * a region all collapse it again and reset isView. Saving checks the fields, sends an edit request
 * and closes the screen when the server reports success.
 */
package com.obvivio.guangnyu.module.main.personal.address;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.DiQu;
import com.obvivio.guangnyu.module.main.personal.address.adapter.DiQuAdapter;
import com.obvivio.guangnyu.module.view.CommonPopupWindow;
import com.obvivio.guangnyu.module.view.SmoothCheckBox;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.module.view.TextEditTextView;
import com.obvivio.guangnyu.utils.ResUtils;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ScreenUtil;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditAddressActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView tvTitle;
    private TextView tvDiQu;
    private TextEditTextView etName;
    private TextEditTextView etPhone;
    private TextEditTextView etAddressDetail;
    private Button saveAddress;
    private ConstraintLayout clSelectDiQu;
    /**
     * True while the region list is open. The region row's click handler reads it to choose
     * between opening and closing.
     */
    private boolean isView = false;
    private ConstraintLayout clSetDefault;
    private SmoothCheckBox setDefault;
    /**
     * Filled by the region request and null until then. Item clicks index into it, so positions
     * must match the adapter built from it.
     */
    private List<DiQu> list;
    /**
     * -1 means no region is chosen, and save refuses to submit in that state. It is set from the
     * loaded address detail or from a picked list item.
     */
    private int diquId = -1;
    private EditAddressActivity context;
    private ConstraintLayout content;
    private ListView listView;
    /**
     * Sent as "addrid" in the detail, edit and delete requests. It is null if the intent carries
     * no "id" extra.
     */
    private String addid;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        context=this;
        StatusBarUtil.setStatusBar(this,true,false);
        super.onCreate(savedInstanceState);
        // With ADJUST_PAN the window is panned, not resized, when the keyboard opens, so the
        // layout keeps its size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_edit_address);
        Intent intent=getIntent();
        addid=intent.getStringExtra("id");
        // Views must be bound before the touch listener and the requests below, since all of them
        // dereference these fields.
        initView();
        // Runs only while some view has focus. It collapses the region list if it is open, and it
        // returns the result of hiding the keyboard, so the touch counts as consumed only when a
        // keyboard was actually hidden.
        content.setOnTouchListener((v, event) -> {
            if (getCurrentFocus() != null) {
                InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(listView.getVisibility()==View.VISIBLE)
                {
                    listView.setVisibility(View.GONE);
                    saveAddress.setVisibility(View.VISIBLE);
                    listView.startAnimation(ResUtils.getAnimation(R.anim.translate_out));
                    isView=false;
                }
                return inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), 0);
            }
            return false;
        });
        // Both requests are asynchronous. The popup is built synchronously, so the menu's delete
        // item can show it right away.
        initAddress();
        initDiQu();
        initPopupWindow();

    }

    private void initAddress() {
        //获取 地址信息
        Map<String,String> params=new HashMap<>();
        params.put("addrid",addid);
        AddressHttpMethods.getInstance().getAddressDetail(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                // Status 0 means the server refused. Any other status fills the form from the
                // returned JSON object.
                if (data.getStatus()==0)
                {
                    ToastUtil.shortToast("地址信息获取失败~");
                } else {
                    JSONObject obj=data.getObject();
                    etName.setText(obj.getString("userName"));
                    etPhone.setText(obj.getString("userPhone"));
                    etAddressDetail.setText(obj.getString("address"));
                    tvDiQu.setText(obj.getString("name"));
                    // The detail's "id" becomes the region id. This lets an unchanged address be
                    // saved without picking a region again.
                    diquId=obj.getInteger("id");
                    // The server's isDefault value of 1 maps to a checked box, and any other value
                    // maps to unchecked.
                    if (obj.getInteger("isDefault")==1) {
                        setDefault.setChecked(true);
                    } else {
                        setDefault.setChecked(false);
                    }
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        },params);
    }

    //获取可用的地区列表
    private void initDiQu() {
        AddressHttpMethods.getInstance().getEnableAddress(new Observer<Data<DiQu>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<DiQu> data) {
                // Status 0 and an empty list only show a toast. onComplete still follows, so the
                // listeners get installed even when the picker has no adapter.
                if (data.getStatus()==0)
                {
                    ToastUtil.shortToast("获取地区列表失败");
                } else {
                    // Kept in the field even when it is empty, because the item click handler
                    // reads it later.
                    list=data.getList(DiQu.class);
                    if (list.size()==0) {
                        ToastUtil.shortToast("获取地区列表失败");
                    } else {
                        DiQuAdapter adapter=new DiQuAdapter(context,list);
                        listView.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.shortToast("获取地区列表失败");
                initClickListener();
            }

            @Override
            public void onComplete() {
                // The click listeners are installed here, or in onError when the region request
                // fails, since RxJava never calls onComplete after onError.
                initClickListener();
            }
        });
    }

    /**
     * Called once per screen, from either the completion or the error callback of the region
     * request. Until then, taps on the save button, the region row and the default row do nothing.
     */
    private void initClickListener() {
        // One listener is shared by the three text fields. When their keyboard is dismissed, it
        // also closes the region list if it is open.
        TextEditTextView.OnKeyBoardHideListener onKeyBoardHideListener = new TextEditTextView.OnKeyBoardHideListener() {
            @Override
            public void onKeyHide(int keyCode, KeyEvent event) {
                if(listView.getVisibility()==View.VISIBLE){
                    listView.setVisibility(View.GONE);
                    saveAddress.setVisibility(View.VISIBLE);
                    listView.startAnimation(ResUtils.getAnimation(R.anim.translate_out));
                    isView=false;
                }
            }
        };
        etName.setOnKeyBoardHideListener(onKeyBoardHideListener);
        etPhone.setOnKeyBoardHideListener(onKeyBoardHideListener);
        etAddressDetail.setOnKeyBoardHideListener(onKeyBoardHideListener);
        // Tapping anywhere on the row toggles the checkbox through its own click handler, then
        // closes the region list.
        clSetDefault.setOnClickListener(v -> {
            setDefault.callOnClick();
            if(listView.getVisibility()==View.VISIBLE){
                listView.setVisibility(View.GONE);
                saveAddress.setVisibility(View.VISIBLE);
                listView.startAnimation(ResUtils.getAnimation(R.anim.translate_out));
                isView=false;
            }
        });
        // Fields are checked in this order: name, phone, region, detail. The first failure shows
        // its message and stops the save before any request is made.
        saveAddress.setOnClickListener(v -> {
            //保存编辑后的地址
            if(listView.getVisibility()==View.VISIBLE){
                listView.setVisibility(View.GONE);
                saveAddress.setVisibility(View.VISIBLE);
                listView.startAnimation(ResUtils.getAnimation(R.anim.translate_out));
                isView=false;
            }
            String name=etName.getText().toString();
            if (name.length()==0) {
                ToastUtil.shortToast("收货人姓名不能为空");
                return;
            }
            String phone=etPhone.getText().toString();
            if (phone.length()==0) {
                ToastUtil.shortToast("手机号不能为空");
                return;
            }
            if (diquId==-1) {
                ToastUtil.shortToast("请选择地区");
                return;
            }
            String addressDetail=etAddressDetail.getText().toString();
            if (addressDetail.length()==0) {
                ToastUtil.shortToast("详细地址不能为空");
                return;
            }
            // These keys are the parameter names the edit endpoint receives. The region id is
            // turned into a string, so region 12 is sent as "12".
            Map<String,String> map= new HashMap<>();
            map.put("userid",SPUtils.getUserId().toString());
            map.put("phone",phone);
            map.put("name",name);
            map.put("diqu",diquId+"");
            map.put("dizhi",addressDetail);
            // A checked default box sends "stade"=1, and an unchecked one sends 0.
            if (setDefault.isChecked()) {
                map.put("stade","1");
            } else {
                map.put("stade","0");
            }
            map.put("addrid",addid);
            AddressHttpMethods.getInstance().editAddress(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Data data) {
                    // A non-zero status shows success and finishes the screen. A zero status or a
                    // network error leaves the form open with a failure toast.
                    if (data.getStatus()==0)
                    {
                        ToastUtil.shortToast("编辑地址失败~");
                    } else {
                        ToastUtil.shortToast("编辑地址成功~");
                        finish();
                    }

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtil.shortToast("编辑地址失败~");
                }

                @Override
                public void onComplete() {

                }
            },map);
        });
        // A picked row shows its region name in dark text, closes the list, brings the save button
        // back and stores that region's id for the save request.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                tvDiQu.setText(list.get(i).getName());
                tvDiQu.setTextColor(Color.parseColor("#333333"));
                if(listView.getVisibility()==View.VISIBLE){
                    listView.setVisibility(View.GONE);
                    saveAddress.setVisibility(View.VISIBLE);
                    listView.startAnimation(ResUtils.getAnimation(R.anim.translate_out));
                    isView=false;
                }
                saveAddress.setVisibility(View.VISIBLE);
                listView.startAnimation(ResUtils.getAnimation(R.anim.translate_out));
                isView=false;
                diquId=list.get(i).getId();
            }
        });
        // This toggle opens the list with a slide-in animation, hides the save button so the list
        // can take its place, and hides the keyboard. The null checks skip the keyboard call when
        // no view has focus.
        clSelectDiQu.setOnClickListener(v -> {
            if (!isView) {
                isView=true;
                listView.startAnimation(ResUtils.getAnimation(R.anim.translate_in));
                listView.setVisibility(View.VISIBLE);
                saveAddress.setVisibility(View.GONE);
                InputMethodManager imm= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(context.getCurrentFocus()!=null&&context.getCurrentFocus().getWindowToken()!=null){
                    imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),0);
                }
            } else {
                isView = false;
                listView.startAnimation(ResUtils.getAnimation(R.anim.translate_out));
                if(listView.getVisibility()==View.VISIBLE){
                    listView.setVisibility(View.GONE);
                    saveAddress.setVisibility(View.VISIBLE);
                    listView.startAnimation(ResUtils.getAnimation(R.anim.translate_out));
                    isView=false;
                }
                saveAddress.setVisibility(View.VISIBLE);
                InputMethodManager imm= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(context.getCurrentFocus()!=null&&context.getCurrentFocus().getWindowToken()!=null){
                    imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),0);
                }
            }
        });
    }

    /**
     * These popup fields are shared with the menu handler. whole and lp are the activity window
     * and its attributes, which get dimmed while the popup shows.
     */
    private Window whole;
    private WindowManager.LayoutParams lp;
    private CommonPopupWindow window;
    private Button confirm;
    private Button cancel;
    private TextView tips;
    /**
     * Builds the delete-confirmation popup once. Its width is 95% of the screen, so a
     * 1080-pixel-wide screen gives (int)(1080*0.95) = 1026 pixels, and its height wraps the
     * content.
     */
    private void initPopupWindow() {
        whole = context.getWindow();
        lp = whole.getAttributes();
        window = new CommonPopupWindow(context, R.layout.window_clear_cache, (int)(ScreenUtil.getScreenWidth(context)*0.95), ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                confirm = view.findViewById(R.id.bt_confirm);
                cancel = view.findViewById(R.id.bt_cancel);
                tips= view.findViewById(R.id.tv_tips);
                // The layout is shared with another dialog, so its tips text is replaced with the
                // delete question.
                tips.setText("确定删除地址?");
            }

            @Override
            protected void initEvent() {
                cancel.setOnClickListener(v -> window.getPopupWindow().dismiss());
                // Confirming sends the delete request for addid. A non-zero status finishes the
                // screen. Status 0 and errors only show a toast, and the popup stays up.
                confirm.setOnClickListener(v -> {
                    Map<String,String> params=new HashMap<>();
                    params.put("addrid",addid);
                    AddressHttpMethods.getInstance().delAddress(new Observer<Data>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Data data) {
                            if(data.getStatus()==0)
                                ToastUtil.shortToast("删除地址失败~");
                            else {
                                ToastUtil.shortToast("删除地址成功~");
                                finish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.shortToast("删除地址失败~");
                        }

                        @Override
                        public void onComplete() {

                        }
                    },params);
                });
            }
            @Override
            protected void initWindow() {
                super.initWindow();
                // Dismissal restores full alpha and clears the dim flag. This undoes what the
                // delete menu item applies when it opens the popup.
                getPopupWindow().setOnDismissListener(() -> {
                    lp.alpha = 1.0f;
                    whole.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    whole.setAttributes(lp);
                });
            }
        };
        window.getPopupWindow().setAnimationStyle(R.style.animAlpha);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu layout supplies the bar_del item that the selection handler checks for.
        getMenuInflater().inflate(R.menu.menu_bar_del,menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back. The delete item centres the popup over the content and dims the rest of
        // the window to alpha 0.3.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.bar_del:
                window.showAtLocation(content,Gravity.CENTER,0,0);
                lp.alpha = 0.3f;
                whole.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                whole.setAttributes(lp);
                break;
        }
        // Returns true for every item, including unknown ones, so each selection counts as handled
        // here.
        return true;
    }

    /**
     * The toolbar becomes the action bar with an up arrow. Its built-in title is blanked so that
     * only the custom tvTitle text shows.
     */
    private void initView() {
        content=findViewById(R.id.cl_main);
        toolbar=findViewById(R.id.toolbar);
        tvTitle=toolbar.findViewById(R.id.tvTitle);
        clSetDefault=findViewById(R.id.cl_set_default);
        clSelectDiQu=findViewById(R.id.cl_location);
        setDefault=findViewById(R.id.cb_set_default);
        saveAddress=findViewById(R.id.save_address);
        etPhone=findViewById(R.id.et_phone);
        etName=findViewById(R.id.et_name);
        etAddressDetail=findViewById(R.id.et_address_detail);
        listView=findViewById(R.id.lv_diqu);
        tvDiQu=findViewById(R.id.tv_diqu);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        tvTitle.setText("编辑收货地址");
    }
}
