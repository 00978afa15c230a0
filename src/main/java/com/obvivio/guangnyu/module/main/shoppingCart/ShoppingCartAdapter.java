/*
 * Binds a list of cart Goods records to row views, with plus and minus buttons for quantity, a
 * per-row selection toggle, and a server check before opening a goods detail screen. Selection
 * state is a static map keyed by row position, so every adapter instance shares it and
 * getIsSelected exposes it. A quantity change is written to the Goods object, saved through the
 * GoodsDao, then reported with onjiajian. A selection change is reported with onCheck. setListener
 * must run before any click, touch or setIsSelected call, because listener is used without a null
 * check.
 */
package com.obvivio.guangnyu.module.main.shoppingCart;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.db.Goods;
import com.obvivio.guangnyu.db.GoodsDao;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.main.goods.GoodsDetailActivity;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.module.view.SmoothCheckBox;
import com.obvivio.guangnyu.utils.GlideUtils;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCartAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Goods> mylist;
    /**
     * Keyed by list position, not goods id, so the entries describe rows only while the list order
     * stays the same. setIsSelected replaces the whole map for all instances.
     */
    private static HashMap<Integer, Boolean> isSelected = new HashMap<>();

    /**
     * Receives both selection and quantity callbacks and is dereferenced directly.
     */
    private onCheckListener listener;

    /**
     * Returns the live static map itself, so a caller that edits it changes what every row shows
     * at its next getView.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public ShoppingCartAdapter(Context context, List<Goods> mylist) {
        this.context = context;

        inflater = LayoutInflater.from(this.context);
        this.mylist = mylist;
    }

    @Override
    public int getCount() {
        return mylist.size();
    }

    @Override
    public Object getItem(int position) {
        return mylist.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Parses goodsid as a long, so a goodsid that is not numeric throws NumberFormatException.
        return Long.parseLong(mylist.get(position).getGoodsid());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A holder is built only when a view is first inflated and is kept in the view's tag, so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_shopping_cart, null);
            holder = new ViewHolder();
            holder.iv_shopping_img = convertView.findViewById(R.id.iv_shopping_img);
            holder.tv_shopping_name = convertView.findViewById(R.id.tv_shopping_name);
            holder.iv_shopping_cartadd = convertView.findViewById(R.id.iv_shopping_cartadd);
            holder.iv_shopping_cartjian = convertView.findViewById(R.id.iv_shopping_cartjian);
            holder.et_shopping_cartnumber = convertView.findViewById(R.id.et_shopping_cartnumber);
            holder.cb_select_goods = convertView.findViewById(R.id.cb_select_goods);
            holder.tv_shopping_price = convertView.findViewById(R.id.tv_shopping_price);
            holder.tv_shopping_attrs = convertView.findViewById(R.id.tv_attrs);
            holder.main = convertView.findViewById(R.id.cl_item_goods_main);
            holder.cl_main = convertView.findViewById(R.id.cl_main);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        // The image address is a fixed base joined to the goods' relative image path.
        GlideUtils.getInstance().loadImage("http://shop.example/"+mylist.get(position).getGoodsimg(), holder.iv_shopping_img);

        holder.tv_shopping_name.setText(mylist.get(position).getGoodsname());

        holder.tv_shopping_price.setText("￥"+mylist.get(position).getPrice());
        holder.et_shopping_cartnumber.setText(mylist.get(position).getGoodsnumber());
        // Each bind resets the checkbox from the map, so a recycled view does not keep the
        // previous row's check state.
        holder.cb_select_goods.setChecked(isSelected.get(position));
        holder.tv_shopping_attrs.setText(mylist.get(position).getGoodsshuxing());


        // Anonymous listeners need a final reference. Position is captured as well, so each
        // listener acts on the row it was bound for.
        final ViewHolder finalHolder = holder;
        holder.iv_shopping_cartadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An emptied quantity field counts as 1, the least a row holds. Increments stop
                // at 99.
                if (finalHolder.et_shopping_cartnumber.getText().toString().equals("")) finalHolder.et_shopping_cartnumber.setText("1");
                // For example, a field of "98" becomes "99" and is saved. A field of "99" is left
                // alone, with no save and no callback. Text that is not a number throws here.
                if (Integer.parseInt(finalHolder.et_shopping_cartnumber.getText().toString()) < 99) {
                    finalHolder.et_shopping_cartnumber.setText((Integer.parseInt(finalHolder.et_shopping_cartnumber.
                            getText().toString())+1) + "");


                    // The DAO comes from the application's dao session, cast from the application
                    // context on each click.
                    GoodsDao dao=((GuangYuApp)(context.getApplicationContext())).getDaoSession().getGoodsDao();
                    // The list record takes the displayed text after the change, so the database
                    // row, the list and the field agree before the listener is told.
                    mylist.get(position).setGoodsnumber(finalHolder.et_shopping_cartnumber.getText().toString());
                    dao.update(mylist.get(position));


                    // The listener receives the whole list rather than the single changed row.
                    listener.onjiajian(mylist);//将数据传递
                }

            }
        });
        holder.iv_shopping_cartjian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrements stop at 1, so a row never reaches zero through this button. An
                // emptied field counts as 1.
                if (finalHolder.et_shopping_cartnumber.getText().toString().equals("")) finalHolder.et_shopping_cartnumber.setText("1");
                // For example, "2" becomes "1" and is saved, while "1" stays as it is and nothing
                // is saved or reported.
                if (Integer.parseInt(finalHolder.et_shopping_cartnumber.getText().toString()) > 1) {
                    finalHolder.et_shopping_cartnumber.setText((Integer.parseInt(finalHolder.et_shopping_cartnumber.
                            getText().toString())-1) + "");
                    GoodsDao dao=((GuangYuApp)(context.getApplicationContext())).getDaoSession().getGoodsDao();
                    mylist.get(position).setGoodsnumber(finalHolder.et_shopping_cartnumber.getText().toString());
                    dao.update(mylist.get(position));

                    listener.onjiajian(mylist);//将数据传递
                }
            }
        });
        holder.cb_select_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored value for this position. If the map has no entry for it,
                // unboxing the null throws.
                if (isSelected.get(position))
                {
                    isSelected.put(position, false);

                    finalHolder.cb_select_goods.setChecked(isSelected.get(position));

                }else
                {
                    isSelected.put(position, true);
                    finalHolder.cb_select_goods.setChecked(isSelected.get(position));
                }
                // The full map is reported after every toggle, not just the changed position.
                listener.onCheck(isSelected);
            }
        });

        // Tapping the image asks the server through cartCheck, sending goodsListId as goodsid and
        // a goodstype of 1, before any navigation happens.
        holder.iv_shopping_img.setOnClickListener(v -> {
            String goodsId = mylist.get(position).getGoodsListId();
            Map<String, String> map = new HashMap<>();
            map.put("goodsid", goodsId);
            map.put("goodstype", "1");

            PersonalCenterHttpMethods.getInstance().cartCheck(new Observer<Data<com.obvivio.guangnyu.entity.Goods>>() {

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Data<com.obvivio.guangnyu.entity.Goods> goodsData) {
                    // A zero status ends the tap silently, and errors are also ignored because
                    // onError is empty.
                    if (goodsData.getStatus() == 0) return;
                    // Only the first goods in the reply is read. A goods id of "-1" means the item
                    // is off the shelf, so a toast says so and the detail screen is not opened.
                    if (goodsData.getList(com.obvivio.guangnyu.entity.Goods.class).get(0).getGoodsId().toString().equals("-1")) {
                        ToastUtil.shortToast("商品已经下架了~");
                        return;
                    }
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    // The detail screen receives goodsListId under "id", the same value that was
                    // sent for the check.
                    intent.putExtra("id", goodsId);
                    context.startActivity(intent);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            }, map);
        });
        // Tapping the row body runs the same check and navigation as tapping the image.
        holder.cl_main.setOnClickListener(v -> {
            String goodsId = mylist.get(position).getGoodsListId();
            Map<String, String> map = new HashMap<>();
            map.put("goodsid", goodsId);
            map.put("goodstype", "1");

            PersonalCenterHttpMethods.getInstance().cartCheck(new Observer<Data<com.obvivio.guangnyu.entity.Goods>>() {

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Data<com.obvivio.guangnyu.entity.Goods> goodsData) {
                    if (goodsData.getStatus() == 0) return;
                    if (goodsData.getList(com.obvivio.guangnyu.entity.Goods.class).get(0).getGoodsId().toString().equals("-1")) {
                        ToastUtil.shortToast("商品已经下架了~");
                        return;
                    }
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("id", goodsId);
                    context.startActivity(intent);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            }, map);
        });
        // Runs for each MotionEvent delivered to this view, not only a tap, and flips the
        // selection on each one. Returning false leaves the event unconsumed, so the view's own
        // touch handling still runs.
        holder.main.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isSelected.get(position))
                {
                    isSelected.put(position, false);

                    finalHolder.cb_select_goods.setChecked(isSelected.get(position));

                }else
                {
                    isSelected.put(position, true);
                    finalHolder.cb_select_goods.setChecked(isSelected.get(position));
                }
                listener.onCheck(isSelected);
                return false;
            }
        });
        return convertView;
    }

    /**
     * Swaps the static map for every adapter instance and reports it at once, so the listener must
     * already be set.
     */
    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        ShoppingCartAdapter.isSelected = isSelected;

        listener.onCheck(ShoppingCartAdapter.isSelected);
    }

    public void setListener(onCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the looked-up child views of one inflated row so rebinding can reuse them.
     */
    class ViewHolder {
        ImageView iv_shopping_img;
        TextView tv_shopping_name;
        ImageView iv_shopping_cartadd;
        ImageView iv_shopping_cartjian;
        EditText et_shopping_cartnumber;
        SmoothCheckBox cb_select_goods;
        TextView tv_shopping_price;
        TextView tv_shopping_attrs;

        RelativeLayout main;
        ConstraintLayout cl_main;
    }

    /**
     * Callbacks to the screen that owns the cart, one for selection changes and one for saved
     * quantity changes.
     */
    public interface onCheckListener {
        void onCheck(HashMap<Integer, Boolean> isSelected);

        /**
         * Called only after a quantity actually changed and was saved, never when a button hits
         * the 1 or 99 limit.
         */
        void onjiajian(List<Goods> cartList);
    }
}
