package com.obvivio.guangnyu.module.main.personal.judge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture cells of one review being written, for a FlowTagLayout: one cell per picked picture with
 * its delete mark (ll_del), then an add-picture cell while fewer than MAX_COUNT are picked. The
 * add cell's index equals the picture count, which CommentAdapter relies on. Taps on
 * iv_comment_image and ll_del reach CommentAdapter through FlowTagLayout's OnTagSelectListener.
 */
public class TagAdapter extends BaseAdapter {
    /**
     * The most pictures a review takes (the picker's maxSelectNum).
     */
    private static final int MAX_COUNT = 4;
    private Context context;
    private LayoutInflater inflater;
    private List<LocalMedia> list = new ArrayList<>();
    private OnclickListener onclickListener;

    public TagAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Kept for the host. FlowTagLayout replaces the click listeners of the cell's views, so taps are
     * reported through its OnTagSelectListener rather than through this listener.
     */
    public void setOnStatusClickListener(OnclickListener onclickListener) {
        this.onclickListener = onclickListener;
    }

    /**
     * Replaces the pictures shown and redraws the cells.
     */
    public void onlyAddAll(List<LocalMedia> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size() < MAX_COUNT ? list.size() + 1 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return i < list.size() ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_tag, parent, false);
        }
        ImageView image = view.findViewById(R.id.iv_comment_image);
        View del = view.findViewById(R.id.ll_del);
        if (i < list.size()) {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideUtils.getInstance().loadImage(list.get(i).getPath(), image);
            del.setVisibility(View.VISIBLE);
        } else {
            // The add-picture cell.
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(android.R.drawable.ic_input_add);
            del.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Callbacks of the cells: a picture, a delete mark (position of the review row and index of
     * the picture), and the add-picture cell.
     */
    public interface OnclickListener {
        void onSetClickListener(int pos);

        void onDeleteClickListener(int position, int index);

        void onSetClickStatusListener(int position);
    }
}
