/*
 * Shows the shop agreement page inside the login activity. onCreateView sets the bar title and
 * finds the container and the loading label. onStart asks LoginHttpMethods for the agreement, and
 * onNext turns the first returned string into a page address stored in html and hides the label.
 * onComplete then builds a WebView that loads that address. The WebView is created only after the
 * response, so until the request completes the container stays empty and the label stays visible.
 */
package com.obvivio.guangnyu.module.login.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.login.LoginActivity;
import com.obvivio.guangnyu.module.login.LoginHttpMethods;
import com.obvivio.guangnyu.utils.MyWebViewClient;
import com.obvivio.guangnyu.utils.StringUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class AgreementFragment extends Fragment {

    private LoginActivity context;
    private LinearLayout layout;
    /**
     * Holds a page address built in onNext, not markup; initWeb reads it, so it must be set before
     * onComplete fires.
     */
    private String html;
    private TextView load;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = ((LoginActivity) getActivity());
        View inflate = inflater.inflate(R.layout.fragment_agreement, container, false);
        initView(inflate);
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        LoginHttpMethods.getInstance().agreement(new Observer<Data<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<String> stringData) {
                // The reply list must hold at least one entry. Only the first is used: it is
                // passed through StringUtils.delZhuanYi and appended to the fixed base address.
                List<String> list = stringData.getList(String.class);
                html = "http://shop.example/" + StringUtils.delZhuanYi(list.get(0));
                load.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // Runs after onNext, so html is already filled when the WebView is built; if the
                // stream ends in onError, no WebView is added.
                initWeb();
            }
        });

    }


    private void initWeb() {
        // Built in code with the fragment's activity as context and added to cl_agreement, instead
        // of being declared in the layout.
        WebView wv = new WebView(context);
        wv.setWebViewClient(new MyWebViewClient());
        WebSettings wSet = wv.getSettings();
        // 允许混合内容加载
        wSet.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        wSet.setJavaScriptEnabled(true);// 设置支持js脚本语言
        wSet.setUseWideViewPort(true);
        wSet.setBuiltInZoomControls(false);
        wSet.setSupportZoom(false);
        wSet.setDisplayZoomControls(false);
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        wSet.setLoadWithOverviewMode(true);
        layout.addView(wv);
        wv.loadUrl(html);
    }

    private void initView(View inflate) {
        context.setBarTitle("广誉商城协议");
        layout = inflate.findViewById(R.id.cl_agreement);
        load = inflate.findViewById(R.id.tv_load);
    }
}
