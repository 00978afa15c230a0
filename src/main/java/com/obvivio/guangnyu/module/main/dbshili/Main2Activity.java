/*
 * Every button handler changes the Goods table through the DAO taken from the application's
 * DaoSession and then calls showRows. showRows reloads the whole table into the ListView, so after
 * each click the list matches the database. Update and delete both act on the row returned by
 * newestRow, which is the row with the highest Id. When the table is empty, neither of them
 * touches the table.
 */
package com.obvivio.guangnyu.module.main.dbshili;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.db.Goods;
import com.obvivio.guangnyu.db.GoodsDao;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that inserts a fixed Goods row through the greenDAO session on each add click, then logs
 * the rows a name query matches; it also updates and deletes the newest row and lists the table.
 */
public class Main2Activity extends AppCompatActivity {

     Button bt_add,bt_update,bt_delete;
     int addCount=0;
     ListView lv_shopchar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        initView();

    }

    private void initView() {
        bt_add=findViewById(R.id.bt_add);
        bt_update=findViewById(R.id.bt_update);
        bt_delete=findViewById(R.id.bt_delete);
        lv_shopchar=findViewById(R.id.lv_shopchar);
        // Filling the list once here shows rows kept from earlier runs before any button is
        // pressed.
        showRows();

        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click inserts a new Goods with the same name, price, amount "1" and image,
                // so repeated clicks add rows with identical values.
                Goods goods = new Goods();
                goods.setGoodsname("金龙油  食用油  葵花籽  食用调和油  5L装");
                goods.setPrice("76.90");
                goods.setGoodsnumber("1");
                goods.setGoodsimg("http://goods.example/Upload/goods/2018-09/5baeeffd6a633.png");
                //设置实体（需要持久化的内容）

                addCount=addCount+1;

                //获取DaoSession 通过Dao调用insert方法写入实体
                ((GuangYuApp)getApplication()).getDaoSession().getGoodsDao().insert(goods);
                // The name query and its logging run before showRows, and both run after the
                // insert has been written.
                queryGoods();
                showRows();
            }
        });
        // Update raises the amount of the newest row by one; delete removes the newest row.
        bt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Goods goods = newestRow();
                if (goods != null) {
                    // The amount is stored as text: "1" parses to 1 and is written back as "2". A
                    // value that is not a plain integer makes Integer.parseInt throw
                    // NumberFormatException, and the row is not updated.
                    goods.setGoodsnumber(String.valueOf(Integer.parseInt(goods.getGoodsnumber()) + 1));
                    ((GuangYuApp)getApplication()).getDaoSession().getGoodsDao().update(goods);
                }
                showRows();
            }
        });
        bt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Goods goods = newestRow();
                if (goods != null) {
                    ((GuangYuApp)getApplication()).getDaoSession().getGoodsDao().delete(goods);
                }
                showRows();
            }
        });

    }

    private Goods newestRow() {
        // Sorting by Id in descending order and limiting to one row returns the row with the
        // highest Id.
        List<Goods> rows = ((GuangYuApp)getApplication()).getDaoSession().getGoodsDao().queryBuilder()
                .orderDesc(GoodsDao.Properties.Id).limit(1).list();
        // Null means the table is empty; both callers check for it before calling the DAO.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Lists every row of the table as "name × amount".
     */
    private void showRows() {
        List<String> lines = new ArrayList<>();
        for (Goods goods : ((GuangYuApp)getApplication()).getDaoSession().getGoodsDao().loadAll()) {
            lines.add(goods.getGoodsname() + " × " + goods.getGoodsnumber());
        }
        // Each call builds a fresh ArrayAdapter from the reloaded lines and swaps it in, instead
        // of changing the data of the previous adapter.
        lv_shopchar.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }

    private void queryGoods() {

        //查询全部符合条件的商品
        GoodsDao goodsDao = ((GuangYuApp)getApplication()).getDaoSession().getGoodsDao();
        // The where and whereOr conditions are joined with AND. A row matches only when its name
        // contains the fixed fragment and also equals one of the two fixed names.
        Query<Goods> query = goodsDao.queryBuilder()
                .where(GoodsDao.Properties.Goodsname.like("%这是第%"))
                .whereOr(GoodsDao.Properties.Goodsname.eq("这是第1条数据。"), GoodsDao.Properties.Goodsname.eq("这是第2条数据。"))
                .build();

        goodsDao.queryBuilder().where(GoodsDao.Properties.Goodsname.like("%这是第0条数据%")).list();
        Log.i("DbDemo==",query.list().size()+"=kkkk==");

        // Each query.list() call runs the query again, so the size and every get(j) read fresh
        // results.
        for (int j=0;j<query.list().size();j++){
            Log.i("DbDemo",j+"====");
            Log.i("DbDemo",query.list().get(j).getGoodsname());
        }
    }


}
