/*
 * Shows the user's personal messages (request field "stade" is "0") in a paged ListView inside a
 * SmartRefreshLayout. initList loads page 1 and replaces the adapter. addList, run on load-more
 * after currentPage has been raised, appends the next page and rolls the page back when nothing
 * comes back. The two share currentPage and adapter. Tapping a row opens MessageDetailActivity and
 * sets that message's messStatus to "1" in the list.
 */
package com.obvivio.guangnyu.module.main.message.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.Message;
import com.obvivio.guangnyu.module.main.message.MessageActivity;
import com.obvivio.guangnyu.module.main.message.MessageAdapter;
import com.obvivio.guangnyu.module.main.message.MessageDetailActivity;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalMessageFragment extends Fragment {
    private ListView messageList;
    private MessageActivity context;
    private MessageAdapter adapter;
    private ConstraintLayout cl_news;
    private SmartRefreshLayout smartRefreshLayout;
    private TextView tvLoad;
    /**
     * 1-based page number sent to the server. It is reset to 1 by initList, raised by load-more,
     * and lowered again by addList on an empty reply or an error.
     */
    private int currentPage = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (MessageActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        // initView must come first, because initList's callbacks and initRefresh use the views it
        // finds.
        initView(view);
        initList();
        initRefresh();
        return view;
    }

    private void initRefresh() {
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {  //上拉加载更多
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is raised before addList runs, because addList reads currentPage to
                // build its request.
                currentPage++;
                addList();
            }
        });
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {   //重新刷新
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initList();
            }
        });
    }

    private void initList() {
        // A refresh always restarts from page 1, fetching 15 messages per page.
        currentPage = 1;
        Map<String, String> parameters = new HashMap<>();
        parameters.put("userid", SPUtils.getUserId().toString());
        parameters.put("page", "" + currentPage);
        parameters.put("limit", "15");
        parameters.put("stade", "0");
        PersonalCenterHttpMethods.getInstance().messaageList(new Observer<Data<Message>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Message> messageData) {
                // The refresh animation and the loading text are cleared for every reply, good or
                // bad.
                smartRefreshLayout.finishRefresh();
                tvLoad.setVisibility(View.GONE);
                if (messageData.getStatus() == 0) {
                    ToastUtil.shortToast("获取消息列表失败");
                    return;
                }
                List<Message> list = messageData.getList(Message.class);
                if (list == null || list.size() == 0) {
                    // An empty first page shows the no-messages layout and leaves the adapter as
                    // it was.
                    cl_news.setVisibility(View.VISIBLE);
                    return;
                }
                // A new adapter replaces the old one, so a pull to refresh drops any pages that
                // load-more had added.
                adapter = new MessageAdapter(context, list);
                messageList.setAdapter(adapter);
                messageList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                smartRefreshLayout.finishRefresh();
                tvLoad.setVisibility(View.GONE);
                ToastUtil.shortToast("获取消息列表失败");
            }

            @Override
            public void onComplete() {
                // The click listener is set only once a request completes. Until then, taps on
                // rows do nothing.
                messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context, MessageDetailActivity.class);
                        // The id is the adapter's row id for the tapped item, passed as text. The
                        // detail screen sends it as "mesid".
                        intent.putExtra("id", "" + id);
                        startActivity(intent);
                        ((Message) adapter.getItem(position)).setMessStatus("1");
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }, parameters);
    }

    private void addList() {
        Map<String, String> parameters = new HashMap<>();
        // The parameters are the same as initList's except for the page, which is the value
        // already raised by the load-more listener.
        parameters.put("userid", SPUtils.getUserId().toString());
        parameters.put("page", "" + currentPage);
        parameters.put("limit", "15");
        parameters.put("stade", "0");
        PersonalCenterHttpMethods.getInstance().messaageList(new Observer<Data<Message>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Message> messageData) {
                smartRefreshLayout.finishLoadmore();
                if (messageData.getStatus() == 0)
                    return;
                List<Message> list = messageData.getList(Message.class);
                if (list == null || list.size() == 0) {
                    // Example: if page 3 comes back empty, currentPage goes back to 2, so the next
                    // pull asks for page 3 again. It never drops below 1.
                    if (currentPage > 1)
                        currentPage--;
                    return;
                }
                // Appends to the adapter that initList created. With none yet (its first page was
                // empty or failed), these rows start the list as initList would.
                if (adapter == null) {
                    adapter = new MessageAdapter(context, list);
                    messageList.setAdapter(adapter);
                    messageList.setVisibility(View.VISIBLE);
                    return;
                }
                // The new rows are added to the end of the current adapter's list, then the view
                // is redrawn.
                adapter.add(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // Ends the load-more animation and undoes the advance, as an empty page does.
                smartRefreshLayout.finishLoadmore();
                if (currentPage > 1)
                    currentPage--;
            }

            @Override
            public void onComplete() {

            }
        }, parameters);
    }

    private void initView(View view) {
        // Looks up the empty-state layout, the list, the loading text and the refresh container
        // from fragment_message_list.
        cl_news = view.findViewById(R.id.cl_news_no);
        messageList = view.findViewById(R.id.lv_message);
        tvLoad = view.findViewById(R.id.tv_load);
        smartRefreshLayout = view.findViewById(R.id.refreshLayout);
    }
}
