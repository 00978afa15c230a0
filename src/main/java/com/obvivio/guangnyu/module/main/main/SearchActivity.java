/*
 * Search screen with a field for typed keywords and a set of suggested keyword tags fetched from
 * the server; either one opens the goods list. onCreate reads optional prefill text from the
 * intent, then sets up views, listeners and tags in that order. The order matters because the
 * listeners and the tag callback use fields that initView assigns. A typed search opens the list
 * with CLEAR_TOP and closes this screen.
 */
package com.obvivio.guangnyu.module.main.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.Search;
import com.obvivio.guangnyu.module.main.goods.GoodsListActivity;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.module.view.TagLayout;
import com.obvivio.guangnyu.utils.ResUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class SearchActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TagLayout tagLayout;
    private TextView cancel;
    private EditText et_search;
    /**
     * Holds this activity so that anonymous listeners and the observer can pass it to intents and
     * new views.
     */
    private SearchActivity context;

    /**
     * Overwritten in onCreate by the intent extra, which may be null; initView treats null and
     * empty alike.
     */
    private String searchText = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        context = this;
        StatusBarUtil.setStatusBar(context, true, false);
        super.onCreate(savedInstanceState);
        // A missing extra yields null here, replacing the empty default.
        searchText = getIntent().getStringExtra("searchText");
        setContentView(R.layout.activity_search);
        // Must run before the next two calls, which dereference cancel, et_search and tagLayout.
        initView();
        initClickListener();
        initTags();
    }

    private void initClickListener() {
        cancel.setOnClickListener(v -> {
            finish();
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires for the keyboard's search action or a hardware Enter key; event may be
                // null, so it is checked before its key code is read.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String keyword = et_search.getText().toString();
                    // The text is not trimmed, so spaces count as a keyword. An empty field opens
                    // nothing but still reaches finish(), so searching with nothing typed acts
                    // like cancel.
                    if (!keyword.equals("")) {
                        Intent intent = new Intent(context, GoodsListActivity.class);
                        intent.putExtra("keyword", keyword);
                        //设置返回的时候不在返回此页
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    finish();
                    // Returning true consumes the action, so the editor does no further handling
                    // of it.
                    return true;
                }
                // Any other action is left to the default handling.
                return false;
            }
        });
    }

    private void initTags() {
        // Requested once per onCreate. onError is empty, so on failure the tag area simply stays
        // empty with no message.
        MainHttpMethods.getInstance().sousuotuijian(new Observer<Data<Search>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Search> data) {
                // An empty list adds no tags; each entry becomes one TextView appended in server
                // order.
                List<Search> list = data.getList(Search.class);
                for (int i = 0; i < list.size(); i++) {
                    Search search = list.get(i);
                    TextView tv = new TextView(context);
                    tv.setText(search.getAntistop());
                    tv.setTextColor(Color.parseColor("#333333"));
                    tv.setTextSize(14);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The 10dp right and bottom margins leave gaps beside and below each tag.
                    params.setMargins(0, 0, (int) ResUtils.getDimension(R.dimen.dp_10), (int) ResUtils.getDimension(R.dimen.dp_10));
                    tv.setLayoutParams(params);
                    tv.setPadding(
                            (int) ResUtils.getDimension(R.dimen.dp_15),
                            (int) ResUtils.getDimension(R.dimen.dp_6),
                            (int) ResUtils.getDimension(R.dimen.dp_15),
                            (int) ResUtils.getDimension(R.dimen.dp_6));
                    tv.setBackgroundResource(R.drawable.tv_shape_class);
                    tagLayout.addView(tv);
                    // Each listener captures its own search. Unlike a typed search, a tap also sends
                    // keyId, sets no CLEAR_TOP and keeps this screen open, so Back returns here.
                    tv.setOnClickListener((v) -> {
                        Intent intent = new Intent(context, GoodsListActivity.class);
                        intent.putExtra("keyword", tv.getText().toString());
                        intent.putExtra("keyId", search.getId().toString());
                        startActivity(intent);
                    });
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar_search);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        cancel = findViewById(R.id.tv_cancel);
        tagLayout = findViewById(R.id.tag);
        et_search = findViewById(R.id.et_search);
        // Only non-empty prefill text is placed in the field.
        if (searchText != null && !searchText.equals("")) {
            et_search.setText(searchText);
        }
    }
}
