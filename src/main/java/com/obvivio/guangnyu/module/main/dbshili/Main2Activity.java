package com.obvivio.guangnyu.module.main.dbshili;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.db.Goods;
import com.obvivio.guangnyu.db.GoodsDao;

import org.greenrobot.greendao.query.Query;

/**
 * Screen that inserts a fixed Goods row through the greenDAO session on each add click, then logs
 * the rows a name query matches.
 */
public class Main2Activity extends AppCompatActivity {

     Button bt_add,bt_update,bt_delete;
     int i=0;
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

        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Goods goods = new Goods();
                goods.setGoodsname("金龙油  食用油  葵花籽  食用调和油  5L装");
                goods.setPrice("76.90");
                goods.setGoodsnumber("1");
                goods.setGoodsimg("http://goods.example/Upload/goods/2018-09/5baeeffd6a633.png");
                //设置实体（需要持久化的内容）

                i=i+1;

                //获取DaoSession 通过Dao调用insert方法写入实体
                ((GuangYuApp)getApplication()).getDaoSession().getGoodsDao().insert(goods);
                // Runs after the insert so the query sees the new row. The added name does not
                // match the 这是第 pattern, so that row is not among the logged results.
                queryMovieBean();



            }
        });
        bt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        bt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    private void queryMovieBean() {

        //查询全部符合条件的商品
        GoodsDao goodsDao = ((GuangYuApp)getApplication()).getDaoSession().getGoodsDao();
        // greenDAO joins where and whereOr with AND: the name must contain 这是第 and also equal
        // either the first or the second listed name.
        Query<Goods> build = goodsDao.queryBuilder()
                .where(GoodsDao.Properties.Goodsname.like("%这是第%"))
                .whereOr(GoodsDao.Properties.Goodsname.eq("这是第1条数据。"), GoodsDao.Properties.Goodsname.eq("这是第2条数据。"))
                .build();

        goodsDao.queryBuilder().where(GoodsDao.Properties.Goodsname.like("%这是第0条数据%")).list();
        Log.i("DbDemo==",build.list().size()+"=kkkk==");

        // Each build.list() call runs the query again, so the size and every get(j) read fresh
        // results.
        for (int j=0;j<build.list().size();j++){
            Log.i("DbDemo",j+"====");
            Log.i("DbDemo",build.list().get(j).getGoodsname());
        }
    }


}
