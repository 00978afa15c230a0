/*
 * Binds one editable review row per MemberEntityImpl in a RecyclerView: the product image, name,
 * count and price, a three-way rating, a text field and a FlowTagLayout of review images. Each
 * bind reads the item's current rating and text from the shared list. Every later user action
 * writes its change back into that same list element and reports it through OnStatusListener,
 * using the row position captured at bind time. The list passed in is held by reference and
 * returned by getList, so a caller can read the edited ratings and texts from it.
 * setOnStatusListener must be called before any row is touched, because every handler calls the
 * listener without a null check.
 */
package com.obvivio.guangnyu.module.main.personal.judge.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.module.main.personal.judge.MemberEntityImpl;
import com.obvivio.guangnyu.module.main.personal.judge.flowtaglayout.FlowTagLayout;
import com.obvivio.guangnyu.module.main.personal.judge.flowtaglayout.OnTagSelectListener;
import com.obvivio.guangnyu.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row's TagAdapter is given this adapter as its click listener, so TagAdapter callbacks
 * arrive in the three OnclickListener methods below.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> implements TagAdapter.OnclickListener {


    /**
     * Held by reference and never copied, so rating and text edits are written into the caller's
     * own elements in place.
     */
    private ArrayList<MemberEntityImpl> list;
    private Context context;
    private OnStatusListener onStatusListener;

    public CommentAdapter(ArrayList<MemberEntityImpl> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setOnStatusListener(OnStatusListener onStatusListener) {
        this.onStatusListener = onStatusListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false lets the row's layout params be
        // resolved from the parent while RecyclerView itself attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.flComment.setTagCheckedMode(1);
        // A new TagAdapter is created on every bind, registered with this adapter as its click
        // listener, and then given this item's comment images.
        TagAdapter adapter = new TagAdapter(context);  //创建TagAdapter
        adapter.setOnStatusClickListener(this);
        viewHolder.flComment.setAdapter(adapter);
        adapter.onlyAddAll(list.get(position).getCommentImgs());
        viewHolder.tv_shop_name.setText(list.get(position).getGoodname());
        Log.i("devuser",list.get(position).getGoodsimg());

        GlideUtils.getInstance().loadImage(list.get(position).getGoodsimg(), viewHolder.iv_shop_image);
        // The count is prefixed with x, so a count of 3 shows as x3.
        viewHolder.tv_judge_number.setText("x"+list.get(position).getGoodsnumber());
        viewHolder.tv_judge_goodsprice.setText(list.get(position).getGoodspice());
        // Watchers from this holder's previous bind are detached before setText. If they were
        // still attached, loading this item's text would fire them, and they would write it into
        // the item that was bound before and report that item's position.
        for (TextWatcher watcher : viewHolder.watchers) viewHolder.edt_content.removeTextChangedListener(watcher);
        viewHolder.watchers.clear();
        viewHolder.edt_content.setText(list.get(position).getPingjianeirong());

        // Rating codes: "0" selects haoping, "1" selects zhongping, and any other value falls
        // through to chaping. The selected label gets colorAccent and the other two get
        // textColorGray2. getXingji must not return null, because equals is called on it.
        if (list.get(position).getXingji().equals("0")) {
            viewHolder.cb_haoping.setChecked(true);
            viewHolder.tv_content_haoping.setTextColor(context.getResources().getColor(R.color.colorAccent));
            viewHolder.tv_content_zhongping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
            viewHolder.tv_content_chaping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
            viewHolder.cb_chaping.setChecked(false);
            viewHolder.cb_zhongping.setChecked(false);
        } else if (list.get(position).getXingji().equals("1")) {

            viewHolder.cb_haoping.setChecked(false);
            viewHolder.cb_chaping.setChecked(false);
            viewHolder.cb_zhongping.setChecked(true);
            viewHolder.tv_content_haoping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
            viewHolder.tv_content_zhongping.setTextColor(context.getResources().getColor(R.color.colorAccent));
            viewHolder.tv_content_chaping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
        } else {

            viewHolder.cb_haoping.setChecked(false);
            viewHolder.cb_chaping.setChecked(true);
            viewHolder.cb_zhongping.setChecked(false);
            viewHolder.tv_content_haoping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
            viewHolder.tv_content_zhongping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
            viewHolder.tv_content_chaping.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }


        // A CheckBox flips its own checked state before onClick runs, so setting it to true here
        // keeps the chosen box checked even when the user taps it a second time. The other two
        // boxes are cleared so that exactly one stays selected. position is the value passed to
        // this bind, and the handler uses it as the list index until the holder is bound again.
        viewHolder.cb_haoping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.cb_haoping.setChecked(true);
                viewHolder.cb_chaping.setChecked(false);
                viewHolder.cb_zhongping.setChecked(false);
                // In every rating handler the listener is called before setXingji updates the list
                // element, so a listener must not read the new rating back from getList.
                onStatusListener.onpingjiaListener(position, "0");
                viewHolder.tv_content_haoping.setTextColor(context.getResources().getColor(R.color.colorAccent));
                viewHolder.tv_content_zhongping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
                viewHolder.tv_content_chaping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
                list.get(position).setXingji("0");
            }
        });

        // Same steps as the haoping handler, with code "1" and the zhongping box and label
        // selected.
        viewHolder.cb_zhongping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.cb_haoping.setChecked(false);
                viewHolder.cb_chaping.setChecked(false);
                viewHolder.cb_zhongping.setChecked(true);
                viewHolder.tv_content_haoping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
                viewHolder.tv_content_zhongping.setTextColor(context.getResources().getColor(R.color.colorAccent));
                viewHolder.tv_content_chaping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
                onStatusListener.onpingjiaListener(position, "1");
                list.get(position).setXingji("1");
            }
        });

        // Same steps as the haoping handler, with code "2" and the chaping box and label selected.
        viewHolder.cb_chaping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.cb_haoping.setChecked(false);
                viewHolder.cb_chaping.setChecked(true);
                viewHolder.cb_zhongping.setChecked(false);
                onStatusListener.onpingjiaListener(position, "2");
                viewHolder.tv_content_haoping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
                viewHolder.tv_content_zhongping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
                viewHolder.tv_content_chaping.setTextColor(context.getResources().getColor(R.color.colorAccent));
                list.get(position).setXingji("2");
            }
        });


        // The holder's watchers of its last bind were removed before setText above and this one is
        // added after it, so filling the field during bind triggers none of them. Every later edit
        // copies the whole text into this position's item and reports it.
        viewHolder.addWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The full field text is read back from edt_content instead of using the Editable
                // delta, so the stored value always matches what is on screen.
                list.get(position).setPingjianeirong(viewHolder.edt_content.getText().toString());
                onStatusListener.onpingjianeirongListener(position, viewHolder.edt_content.getText().toString());
            }
        });
        // For image taps, selectedList.get(0) is the tapped index. If it equals the image count,
        // or there are no images, onSetStatusListener(position) fires. Otherwise onSetListener
        // gets the position and the index. With 3 images, index 3 calls onSetStatusListener and
        // index 1 calls onSetListener(position, 1). selectedList must not be empty.
        viewHolder.flComment.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, View view, List<Integer> selectedList) {
                // The branch depends on which child view inside the tag layout was tapped. An
                // image and its delete area report different ids, and any other id is ignored.
                switch (view.getId()) {
                    case R.id.iv_comment_image:
                        if (list.get(position).getCommentImgs().size() > 0) {
                            if (list.get(position).getCommentImgs().size() == selectedList.get(0)) {
                                onStatusListener.onSetStatusListener(position);

                            } else
                                onStatusListener.onSetListener(position, selectedList.get(0));
                        } else {
                            onStatusListener.onSetStatusListener(position);
                        }
                        break;
                    case R.id.ll_del:
                        // The delete index is the same selectedList.get(0) that image taps use, so
                        // the list must not be empty here either.
                        onStatusListener.onDeleteListener(position, selectedList.get(0));
                        break;
                }
            }
        });
        // The three row layouts repeat the checkbox handlers so that tapping the label area
        // selects the same rating. When changing colors or codes, keep all six handlers in step
        // with the bind-time branch above.
        viewHolder.ll_haoping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.cb_haoping.setChecked(true);
                viewHolder.cb_chaping.setChecked(false);
                viewHolder.cb_zhongping.setChecked(false);
                viewHolder.tv_content_haoping.setTextColor(context.getResources().getColor(R.color.colorAccent));
                viewHolder.tv_content_zhongping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
                viewHolder.tv_content_chaping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
                onStatusListener.onpingjiaListener(position, "0");
                list.get(position).setXingji("0");
            }
        });

        viewHolder.ll_zhongping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.cb_haoping.setChecked(false);
                viewHolder.cb_chaping.setChecked(false);
                viewHolder.cb_zhongping.setChecked(true);
                onStatusListener.onpingjiaListener(position, "1");
                viewHolder.tv_content_haoping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
                viewHolder.tv_content_zhongping.setTextColor(context.getResources().getColor(R.color.colorAccent));
                viewHolder.tv_content_chaping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
                list.get(position).setXingji("1");
            }
        });

        viewHolder.ll_chaping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.cb_haoping.setChecked(false);
                viewHolder.cb_chaping.setChecked(true);
                viewHolder.cb_zhongping.setChecked(false);
                viewHolder.tv_content_haoping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
                viewHolder.tv_content_zhongping.setTextColor(context.getResources().getColor(R.color.textColorGray2));
                viewHolder.tv_content_chaping.setTextColor(context.getResources().getColor(R.color.colorAccent));
                onStatusListener.onpingjiaListener(position, "2");
                list.get(position).setXingji("2");
            }
        });


        // This is a second watcher with the same body. Both are recorded in watchers through
        // addWatcher, so both are detached on the next bind.
        viewHolder.addWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                list.get(position).setPingjianeirong(viewHolder.edt_content.getText().toString());
                onStatusListener.onpingjianeirongListener(position, viewHolder.edt_content.getText().toString());
            }
        });
        // Same branching as the tag select listener registered earlier in this bind.
        viewHolder.flComment.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, View view, List<Integer> selectedList) {
                switch (view.getId()) {
                    case R.id.iv_comment_image:
                        if (list.get(position).getCommentImgs().size() > 0) {
                            if (list.get(position).getCommentImgs().size() == selectedList.get(0)) {
                                onStatusListener.onSetStatusListener(position);

                            } else
                                onStatusListener.onSetListener(position, selectedList.get(0));
                        } else {
                            onStatusListener.onSetStatusListener(position);
                        }
                        break;
                    case R.id.ll_del:
                        onStatusListener.onDeleteListener(position, selectedList.get(0));
                        break;
                }
            }
        });

    }

    /**
     * Returns the same list object the adapter edits, so it holds every rating and text change
     * made in the rows.
     */
    public ArrayList<MemberEntityImpl> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Left empty: image taps reach OnStatusListener through the tag select listener set in
     * onBindViewHolder, not through this callback.
     */
    @Override
    public void onSetClickListener(int pos) {

    }

    @Override
    public void onDeleteClickListener(int position, int index) {
        onStatusListener.onDeleteListener(position, position);
    }

    @Override
    public void onSetClickStatusListener(int position) {


    }


    /**
     * Holds the row's views, looked up once per inflated row, plus the watchers currently attached
     * to edt_content.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_shop_image;
        TextView tv_shop_name;
        TextView tv_judge_number;
        TextView tv_judge_goodsprice;
        TextView tv_content_haoping;
        TextView tv_content_zhongping;
        TextView tv_content_chaping;
        EditText edt_content;
        CheckBox cb_haoping;
        CheckBox cb_zhongping;
        CheckBox cb_chaping;
        FlowTagLayout flComment;
        LinearLayout ll_haoping;
        LinearLayout ll_zhongping;
        LinearLayout ll_chaping;
        /** The TextWatchers of this holder's last bind, removed from edt_content on the next bind. */
        List<TextWatcher> watchers = new ArrayList<>();

        /**
         * Watchers must be added through this method rather than directly on edt_content.
         * Otherwise the next bind will not remove them, and they will keep writing this holder's
         * text into its earlier position.
         */
        void addWatcher(TextWatcher watcher) {
            watchers.add(watcher);
            edt_content.addTextChangedListener(watcher);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            flComment = itemView.findViewById(R.id.fl_comment);
            iv_shop_image = itemView.findViewById(R.id.iv_shop_image);
            tv_shop_name = itemView.findViewById(R.id.tv_shop_name);
            tv_judge_number = itemView.findViewById(R.id.tv_judge_number);
            edt_content = itemView.findViewById(R.id.edt_content);
            tv_judge_goodsprice = itemView.findViewById(R.id.tv_judge_goodsprice);
            cb_haoping = itemView.findViewById(R.id.cb_haoping);
            cb_zhongping = itemView.findViewById(R.id.cb_zhongping);
            cb_chaping = itemView.findViewById(R.id.cb_chaping);
            ll_haoping = itemView.findViewById(R.id.ll_haoping);
            ll_zhongping = itemView.findViewById(R.id.ll_zhongping);
            ll_chaping = itemView.findViewById(R.id.ll_chaping);
            tv_content_haoping = itemView.findViewById(R.id.tv_content_haoping);
            tv_content_zhongping = itemView.findViewById(R.id.tv_content_zhongping);
            tv_content_chaping = itemView.findViewById(R.id.tv_content_chaping);



        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every callback carries the row position from bind time. Ratings use the codes "0", "1" and
     * "2" from onBindViewHolder, and text is the whole current field content after each edit.
     */
    public interface OnStatusListener {
        void onDeleteListener(int position, int index);

        void onSetListener(int position, int index);

        void onSetStatusListener(int position);

        void onpingjiaListener(int position, String status);

        void onpingjianeirongListener(int position, String text);
    }
}
