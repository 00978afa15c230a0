/*
 * Lets the user file a return or exchange request for one order, whose id arrives as the "id"
 * intent extra. Tapping either option row toggles its checkbox and unchecks the other. The apply
 * button checks that an option and a reason are present, then sends orderid, stade and description
 * through OrderHttpMethods.applyQuitGoods. On success it sets AllOrderFragment.nowOrder to 3,
 * returns result code 2 to the caller and finishes.
 */
package com.obvivio.guangnyu.module.main.personal.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.main.personal.order.fragment.AllOrderFragment;
import com.obvivio.guangnyu.module.view.SmoothCheckBox;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class ApplyChangeActivity extends AppCompatActivity {

    private ConstraintLayout clReturn, clExChange;
    private SmoothCheckBox cbReturn, cbExChange;
    private Button apply;
    private EditText etProblem;
    private String id;
    private Toolbar toolbar;
    private TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBar(this, true, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_change);
        // getStringExtra gives null if the extra is absent; the value goes into params unchanged.
        id = getIntent().getStringExtra("id");
        initView();
        initClickListener();

    }
    private void initClickListener() {
        // A tap on the whole row triggers the checkbox's own click handler and clears the other
        // box, so row taps keep at most one of the two checked.
        clReturn.setOnClickListener(view -> {
            cbReturn.callOnClick();
            cbExChange.setChecked(false);
        });
        clExChange.setOnClickListener(view -> {
            cbExChange.callOnClick();
            cbReturn.setChecked(false);
        });
        apply.setOnClickListener(view -> {
            Map<String, String> params = new HashMap<>();
            params.put("orderid", id);
            // Return maps to stade "1" and exchange to "2"; if both are checked, return is sent.
            if (cbReturn.isChecked()) {
                params.put("stade", "1");
            } else if (cbExChange.isChecked()) {
                params.put("stade", "2");
            } else {
                ToastUtil.shortToast("请选择退货/换货");
                return;
            }

            String text = etProblem.getText().toString();
            // Only an exactly empty reason is refused; a reason made only of spaces passes.
            if (text.equals("")) {
                ToastUtil.shortToast("请填写退换货原因");
                return;
            }
            params.put("description", text);
            OrderHttpMethods.getInstance().applyQuitGoods(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Data data) {
                    // A zero status counts as rejection; the screen stays open so the user can try
                    // again.
                    if (data.getStatus()==0) {
                        ToastUtil.shortToast("退换货申请失败~");
                    } else {
                        ToastUtil.shortToast("退换货申请成功~");
                        // The static field on AllOrderFragment is set before finishing, along with
                        // result code 2 for the startActivityForResult caller.
                        AllOrderFragment.nowOrder = 3;
                        setResult(2);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtil.shortToast("退换货申请失败~");
                }

                @Override
                public void onComplete() {

                }
            }, params);
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key; true is returned for every item,
            // so all menu selections count as handled.
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        setSupportActionBar(toolbar);//支持 ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar title is blanked so only the tvTitle text shows as the heading.
        getSupportActionBar().setTitle("");
        tvTitle.setText("退换货申请");

        clReturn = findViewById(R.id.cl_return_goods);
        clExChange = findViewById(R.id.cl_exchange_goods);
        cbReturn = findViewById(R.id.cb_return_goods);
        cbExChange = findViewById(R.id.cb_exchange_goods);
        apply = findViewById(R.id.bt_apply);
        etProblem = findViewById(R.id.et_problem);
    }
}
