/*
 * Shows a form for adding a delivery address: it loads selectable regions from the server into a
 * slide-in list, checks the entered fields and posts them as a string map to the add-address
 * request. onCreateView binds the views first and then starts the region request. The request's
 * observer attaches the click, touch and keyboard-hide listeners only once the request ends,
 * through onComplete or onError. The region list and the chosen region id are shared by the
 * adapter-filling callback, the item-click handler and the save handler. A successful save pops
 * the fragment off the back stack.
 */
package com.obvivio.guangnyu.module.main.personal.address.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.DiQu;
import com.obvivio.guangnyu.module.main.personal.address.AddressHttpMethods;
import com.obvivio.guangnyu.module.main.personal.address.MyAddressActivity;
import com.obvivio.guangnyu.module.main.personal.address.adapter.DiQuAdapter;
import com.obvivio.guangnyu.module.view.SmoothCheckBox;
import com.obvivio.guangnyu.module.view.TextEditTextView;
import com.obvivio.guangnyu.utils.PageChangeUtil;
import com.obvivio.guangnyu.utils.ResUtils;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddAddressFragment extends Fragment {
    /**
     * Host activity, cast in onCreateView and assigned before initView runs; used for the bar
     * title, the region adapter, focus lookups, the input method service and popping the back
     * stack.
     */
    private MyAddressActivity context;
    /**
     * Self reference, so the save observer can pass the fragment to PageChangeUtil.PopBackStack;
     * inside that anonymous class, this would mean the observer.
     */
    private Fragment fragment;
    private TextView tvDiQu;
    private ConstraintLayout clMain;
    private ConstraintLayout clSetDefault;
    private ConstraintLayout clSelectDiQu;
    private SmoothCheckBox setDefault;
    private Button saveAddress;
    private TextEditTextView etName;
    private TextEditTextView etPhone;
    private TextEditTextView etAddressDetail;
    private ListView listView;
    /**
     * Regions from the server, in the order the adapter shows them, so a row click at position p
     * reads list.get(p). Stays null when the request fails or returns status 0.
     */
    private List<DiQu> list;
    /**
     * Id of the chosen region; -1 means none has been picked yet, and save then stops with the
     * choose-region toast.
     */
    private int diquId = -1;
    /**
     * Whether the region list was opened from the selector row; the selector toggles it and every
     * close path resets it to false.
     */
    private boolean isView=false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        fragment = this;
        context = (MyAddressActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_add_address, container, false);
        // Views must be bound before the region request starts, because its callbacks set the
        // adapter on listView and attach listeners to these views.
        initView(view);
        initDiQu();
        return view;
    }

    private void initDiQu() {
        Observer<Data<DiQu>> observer = new Observer<Data<DiQu>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Data<DiQu> diQuData) {
                // Status 0 counts as failure and any other status means the payload holds regions;
                // listeners are still attached afterwards in onComplete.
                if (diQuData.getStatus() == 0) {
                    ToastUtil.shortToast("获取地区列表失败");
                } else {
                    list = diQuData.getList(DiQu.class);
                    // An empty list leaves listView without an adapter, so opening the selector
                    // offers nothing to pick and diquId stays -1.
                    if(list.size() == 0) {
                        ToastUtil.shortToast("获取地区列表失败");
                    }else{
                        DiQuAdapter diQuAdapter = new DiQuAdapter(context,list);
                        listView.setAdapter(diQuAdapter);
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
                // All listeners, including save, are attached here, or in onError when the region
                // request fails, since onComplete does not follow onError.
                initClickListener();
            }
        };

        // The call is asynchronous and returns before any callback runs, so taps on the selector,
        // default row and save button do nothing until the request finishes.
        AddressHttpMethods.getInstance().getEnableAddress(observer);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initClickListener() {
        // One shared handler for the three text fields: when the keyboard hides while the region
        // list is showing, it slides the list out and brings back the save button that opening the
        // list hid.
        TextEditTextView.OnKeyBoardHideListener hide = new TextEditTextView.OnKeyBoardHideListener() {
            @Override
            public void onKeyHide(int keyCode, KeyEvent event) {
                if (listView.getVisibility() == View.VISIBLE){
                    listView.setVisibility(View.GONE);
                    saveAddress.setVisibility(View.VISIBLE);
                    Animation translateOut = ResUtils.getAnimation(R.anim.translate_out);
                    listView.startAnimation(translateOut);
                    isView=false;
                }
            }
        };
        etName.setOnKeyBoardHideListener(hide);
        etPhone.setOnKeyBoardHideListener(hide);
        etAddressDetail.setOnKeyBoardHideListener(hide);
        // A background touch is consumed whenever some view holds focus, and it closes the region
        // list if it is open; with no focused view the touch is not consumed.
        clMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (context.getCurrentFocus() != null) {
                    if (listView.getVisibility() == View.VISIBLE){
                        listView.setVisibility(View.GONE);
                        saveAddress.setVisibility(View.VISIBLE);
                        Animation translateOut = ResUtils.getAnimation(R.anim.translate_out);
                        listView.startAnimation(translateOut);
                        isView=false;
                    }
                    return true;
                }
                return false;
            }
        });
        // Forwards the row click to the checkbox so tapping anywhere on the row toggles the
        // default flag, then closes the region list if it is open.
        clSetDefault.setOnClickListener(v -> {
            setDefault.callOnClick();
            if (listView.getVisibility() == View.VISIBLE){
                listView.setVisibility(View.GONE);
                saveAddress.setVisibility(View.VISIBLE);
                Animation translateOut = ResUtils.getAnimation(R.anim.translate_out);
                listView.startAnimation(translateOut);
                isView=false;
            }
            Animation translateOut = ResUtils.getAnimation(R.anim.translate_out);
            listView.startAnimation(translateOut);
        });
        saveAddress.setOnClickListener(v -> {
            // The list is closed first, so the save button is visible again whichever check below
            // stops the save.
            if (listView.getVisibility() == View.VISIBLE){
                listView.setVisibility(View.GONE);
                saveAddress.setVisibility(View.VISIBLE);
                Animation translateOut = ResUtils.getAnimation(R.anim.translate_out);
                listView.startAnimation(translateOut);
                isView=false;
            }
            // Fields are checked in the order name, phone, region, detail. The first failing check
            // shows its toast and returns, so each click shows at most one message. Only emptiness
            // is tested.
            String name = etName.getText().toString();
            if(name.length() == 0) {
                ToastUtil.shortToast("收货人姓名不能为空");
                return;
            }
            String phone = etPhone.getText().toString();
            if(phone.length() == 0) {
                ToastUtil.shortToast("手机号不能为空");
                return;
            }
            if(diquId == -1){
                ToastUtil.shortToast("请选择地区");
                return;
            }
            String addressDetail = etAddressDetail.getText().toString();
            if(addressDetail.length() == 0) {
                ToastUtil.shortToast("详细地址不能为空");
                return;
            }
            // Request body as string pairs: the user id from SPUtils, the form fields, the region
            // id turned into text by concatenation (12 becomes "12"), and stade set to "1" or "0"
            // from the checkbox.
            Map<String, String> map = new HashMap<>();
            map.put("userid", SPUtils.getUserId().toString());
            map.put("phone",phone);
            map.put("name",name);
            map.put("diqu",diquId+"");
            map.put("dizhi",addressDetail);
            if (setDefault.isChecked()){
                map.put("stade","1");
            }
            else {
                map.put("stade","0");
            }

            Observer<Data> dataObserver = new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Data data) {
                    // Status 0 keeps the form open so the user can try again. Any other status
                    // pops this fragment through PageChangeUtil.PopBackStack.
                    if(data.getStatus() == 0){
                        ToastUtil.shortToast("添加地址失败~");
                    }
                    else {
                        ToastUtil.shortToast("添加地址成功");
                        PageChangeUtil.PopBackStack(context, fragment, 1);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            };

            AddressHttpMethods.getInstance().addAddress(dataObserver,map);
        });
        // Picking a region shows its name in dark text, closes the list and stores the region's
        // id. position indexes the same list the adapter was built from.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tvDiQu.setText(list.get(position).getName());
                tvDiQu.setTextColor(Color.parseColor("#333333"));

                if (listView.getVisibility() == View.VISIBLE){
                    listView.setVisibility(View.GONE);
                    saveAddress.setVisibility(View.VISIBLE);
                    Animation translateOut = ResUtils.getAnimation(R.anim.translate_out);
                    listView.startAnimation(translateOut);
                    isView=false;
                }
                saveAddress.setVisibility(View.VISIBLE);
                Animation translateOut = ResUtils.getAnimation(R.anim.translate_out);
                listView.startAnimation(translateOut);
                diquId = list.get(position).getId();
            }
        });
        // Toggles on isView rather than on the list's visibility. Opening slides the list in,
        // hides the save button and dismisses the soft keyboard so it does not cover the list. The
        // other branch closes the list, shows save and also dismisses the keyboard.
        clSelectDiQu.setOnClickListener(view -> {
            if (!isView){
                isView=true;
                listView.setVisibility(View.VISIBLE);
                saveAddress.setVisibility(View.GONE);
                Animation translateIn = ResUtils.getAnimation(R.anim.translate_in);
                listView.startAnimation(translateIn);
                InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // hideSoftInputFromWindow takes a window token, which comes from the focused view;
                // there may be no focused view, or it may have no token, hence both checks.
                if (context.getCurrentFocus() != null && context.getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
                }
            }
            else{
                isView=false;
                if (listView.getVisibility() == View.VISIBLE){
                    listView.setVisibility(View.GONE);
                    saveAddress.setVisibility(View.VISIBLE);
                    Animation translateOut = ResUtils.getAnimation(R.anim.translate_out);
                    listView.startAnimation(translateOut);
                    isView=false;
                }
                Animation translateOut = ResUtils.getAnimation(R.anim.translate_out);
                listView.startAnimation(translateOut);
                saveAddress.setVisibility(View.VISIBLE);
                InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (context.getCurrentFocus() != null && context.getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
                }
            }
        });
    }

    private void initView(View view) {
        // Relies on context already being set, since onCreateView assigns it before calling
        // initView.
        context.setBarTitle("新增收货地址");

        clSetDefault = view.findViewById(R.id.cl_set_default);
        clSelectDiQu = view.findViewById(R.id.cl_location);
        clMain = view.findViewById(R.id.cl_main);
        setDefault = view.findViewById(R.id.cb_set_default);
        saveAddress = view.findViewById(R.id.save_address);
        etPhone = view.findViewById(R.id.et_phone);
        etName = view.findViewById(R.id.et_name);
        etAddressDetail = view.findViewById(R.id.et_address_detail);
        listView = view.findViewById(R.id.lv_diqu);
        tvDiQu = view.findViewById(R.id.tv_diqu);
        // Focus starts on the name field, the first field the save check looks at.
        etName.requestFocus();
    }
}
