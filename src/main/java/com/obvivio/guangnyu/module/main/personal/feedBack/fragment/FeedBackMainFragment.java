/*
 * The list page. It loads the current user's feedback records when its view is created and again
 * on every resume, then shows either the records or an empty-state layout. It also adds the
 * release item to the options menu. A row click puts that record's reply_id in a Bundle, switches
 * to the detail fragment and updates the activity's nowFragment.
 */
package com.obvivio.guangnyu.module.main.personal.feedBack.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.FeedBack;
import com.obvivio.guangnyu.module.main.personal.feedBack.Adapter.FeedBackSimpleAdapter;
import com.obvivio.guangnyu.module.main.personal.feedBack.FeedBackActivity;
import com.obvivio.guangnyu.module.main.personal.feedBack.FeedBackHttpMethods;
import com.obvivio.guangnyu.utils.PageChangeUtil;
import com.obvivio.guangnyu.utils.SPUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackMainFragment extends Fragment {

    private FeedBackActivity context;
    private ListView feedBackLv;
    private ConstraintLayout cl_no;
    private TextView load;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the host to be FeedBackActivity; context is used for the adapter and
        // for page switching.
        context = (FeedBackActivity)getActivity();
        View view = inflater.inflate(R.layout.fragment_message_list,container,false);
        initView(view);
        // This registers the fragment for onCreateOptionsMenu, which adds the release item.
        setHasOptionsMenu(true);
        // Because onResume also loads, the first display sends two list requests: one here and one
        // on resume.
        initFeedBackList();
        return view;
    }

    @Override
    public void onResume() {
       // Reloading on resume picks up feedback just sent from the form, since returning to this
       // page resumes it.
       initFeedBackList();
        super.onResume();
    }

    private void initFeedBackList() {
        Map<String, String> params = new HashMap<>();
        // The user id comes from SPUtils and is sent as a string under user_id.
        params.put("user_id", SPUtils.getUserId().toString());
        FeedBackHttpMethods.getInstance().feedBackList(new Observer<Data<FeedBack>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<FeedBack> data) {
                // The loading text is hidden on any response, and by onError.
                load.setVisibility(View.GONE);
                List<FeedBack> list = data.getList(FeedBack.class);
                // For a non-empty reply, the empty state is hidden and a fresh adapter is set for
                // each response.
                if (list.size() != 0) {
                    cl_no.setVisibility(View.GONE);
                    feedBackLv.setVisibility(View.VISIBLE);
                    feedBackLv.setAdapter(new FeedBackSimpleAdapter(context,list));
                    // The listener captures this response's list, so a clicked position maps to
                    // the record shown in that row.
                    feedBackLv.setOnItemClickListener((parent, view, position, id) -> {
                        Bundle bundle = new Bundle();
                        bundle.putInt("reply_id",list.get(position).getReply_id());
                        PageChangeUtil.switchFragmentWithBundle(context, context.feedBackMainFragment, context.feedBackItemFragment, R.id.activity_content,bundle);
                        // nowFragment is updated after the switch so that back handling and the
                        // title logic treat the detail page as current.
                        context.nowFragment = context.feedBackItemFragment;
                    });
                } else {
                    // For an empty reply only the empty-state layout is shown; the ListView's
                    // visibility is left unchanged.
                    cl_no.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request is shown the same way as an empty list.
                load.setVisibility(View.GONE);
                cl_no.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {

            }
        },params);
    }

    private void initView(View view) {
        context.setBarTitle("反馈列表");
        feedBackLv = view.findViewById(R.id.lv_message);
        cl_no = view.findViewById(R.id.cl_news_no);
        load = view.findViewById(R.id.tv_load);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menu_bar_release supplies bar_release, which FeedBackActivity.onOptionsItemSelected
        // handles.
        inflater.inflate(R.menu.menu_bar_release,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
