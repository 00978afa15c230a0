/*
 * Shows the about page. Each time the fragment starts it asks the server for a page path, turns
 * the reply into a URL and loads it in a WebView built in code. onNext stores the URL in html and
 * hides the loading text. onComplete, which the error path never reaches, adds the WebView and
 * loads html. On an error the loading text is hidden and a toast is shown, and no web view is
 * added, so the next start tries again.
 */
package com.obvivio.guangnyu.module.main.personal.setting.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.main.personal.setting.SettingActivity;
import com.obvivio.guangnyu.module.main.personal.setting.SettingHttpMethods;
import com.obvivio.guangnyu.utils.MyWebViewClient;
import com.obvivio.guangnyu.utils.StringUtils;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 关于我们
 */
public class AboutUsFragment extends Fragment {

    private ConstraintLayout layout;
    /**
     * URL built in onNext and read by initWeb; null until a reply arrives.
     */
    private String html;
    private SettingActivity context;
    private TextView load;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a SettingActivity or this cast throws; it is set before initView, which
        // calls setBarTitle on it.
        context = (SettingActivity) getActivity();
        View root = inflater.inflate(R.layout.fragment_about_us, container, false);
        initView(root);
        return root;

    }

    @Override
    public void onStart() {
        super.onStart();
        SettingHttpMethods.getInstance().aboutUs(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                // The replace calls strip every bracket and double quote anywhere in the string,
                // so text after the prefix that reads ["page"] leaves the prefix followed by page.
                html = "http://shop.example/" + StringUtils.delZhuanYi(data.getData());
                html = html.replace("[","");
                html = html.replace("]","");
                html = html.replace("\"","");
                load.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                load.setVisibility(View.GONE);
                ToastUtil.shortToast("加载失败");
            }

            @Override
            public void onComplete() {
                // Once per view: a start after a stop keeps the web view already shown.
                if (layout.getChildCount() == 0) {
                    initWeb();
                }
            }
        });
    }

    private void initWeb() {
        WebView webView = new WebView(context);
        webView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        // Added before loading; this also makes getChildCount non-zero, so later starts skip
        // initWeb.
        layout.addView(webView);
        webView.loadUrl(html);
    }

    private void initView(View view) {
        context.setBarTitle("关于我们");
        layout = view.findViewById(R.id.cl_about_us);
        load = view.findViewById(R.id.tv_load);
    }
}
