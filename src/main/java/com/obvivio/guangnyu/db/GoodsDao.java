/*
 * Maps local cart Goods to and from the GOODS table for greenDAO. DaoMaster calls createTable and
 * dropTable, bindValues fills insert and update statements, and readKey and readEntity turn cursor
 * rows back into Goods. After an insert, the key methods copy the autoincrement id into the
 * entity. A column's position is used in four places: the Properties ordinal, the bind index
 * (ordinal plus one), the cursor offset and its place in the CREATE TABLE text. A new column must
 * take the same position in all four.
 */
package com.obvivio.guangnyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GOODS", in the shape the greenDAO generator gives.
 */
public class GoodsDao extends AbstractDao<Goods, Long> {

    /**
     * Must match the table name written out in createTable and dropTable.
     */
    public static final String TABLENAME = "GOODS";

    /**
     * Properties of entity Goods, for QueryBuilder conditions and column names.
     */
    public static class Properties {
        /**
         * The fourth argument marks the primary key, and the last is the column name used in SQL,
         * here _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Goodsid = new Property(1, String.class, "goodsid", false, "GOODSID");
        public final static Property GoodsListId = new Property(2, String.class, "goodsListId", false, "GOODS_LIST_ID");
        public final static Property Userid = new Property(3, String.class, "userid", false, "USERID");
        public final static Property Goodsname = new Property(4, String.class, "goodsname", false, "GOODSNAME");
        public final static Property Price = new Property(5, String.class, "price", false, "PRICE");
        public final static Property Goodsnumber = new Property(6, String.class, "goodsnumber", false, "GOODSNUMBER");
        public final static Property Goodsshuxing = new Property(7, String.class, "goodsshuxing", false, "GOODSSHUXING");
        public final static Property GoodsIdAttr = new Property(8, String.class, "goodsIdAttr", false, "GOODS_ID_ATTR");
        public final static Property Goodsimg = new Property(9, String.class, "goodsimg", false, "GOODSIMG");
    }


    public GoodsDao(DaoConfig config) {
        super(config);
    }

    /**
     * DaoSession uses this form, so the DAO is attached to that session.
     */
    public GoodsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "GOODS" (...),
        // which does nothing when the table already exists; OpenHelper.onCreate passes false.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GOODS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GOODSID\" TEXT," + // 1: goodsid
                "\"GOODS_LIST_ID\" TEXT," + // 2: goodsListId
                "\"USERID\" TEXT," + // 3: userid
                "\"GOODSNAME\" TEXT," + // 4: goodsname
                "\"PRICE\" TEXT," + // 5: price
                "\"GOODSNUMBER\" TEXT," + // 6: goodsnumber
                "\"GOODSSHUXING\" TEXT," + // 7: goodsshuxing
                "\"GOODS_ID_ATTR\" TEXT," + // 8: goodsIdAttr
                "\"GOODSIMG\" TEXT);"); // 9: goodsimg
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, as DevOpenHelper.onUpgrade passes, dropping a table that does not
        // exist is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GOODS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Goods entity) {
        // Statements are reused, and a null field skips its bind below; clearing first makes that
        // field NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the next autoincrement _id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String goodsid = entity.getGoodsid();
        // Each bind index is the Property ordinal plus one; goodsid has ordinal 1 and binds at 2.
        if (goodsid != null) {
            stmt.bindString(2, goodsid);
        }

        String goodsListId = entity.getGoodsListId();
        if (goodsListId != null) {
            stmt.bindString(3, goodsListId);
        }

        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(4, userid);
        }

        String goodsname = entity.getGoodsname();
        if (goodsname != null) {
            stmt.bindString(5, goodsname);
        }

        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(6, price);
        }

        String goodsnumber = entity.getGoodsnumber();
        if (goodsnumber != null) {
            stmt.bindString(7, goodsnumber);
        }

        String goodsshuxing = entity.getGoodsshuxing();
        if (goodsshuxing != null) {
            stmt.bindString(8, goodsshuxing);
        }

        String goodsIdAttr = entity.getGoodsIdAttr();
        if (goodsIdAttr != null) {
            stmt.bindString(9, goodsIdAttr);
        }

        String goodsimg = entity.getGoodsimg();
        if (goodsimg != null) {
            stmt.bindString(10, goodsimg);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Goods entity) {
        // Wraps the platform statement so both overloads share the one binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and the id column comes
        // first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Goods readEntity(Cursor cursor, int offset) {
        // A NULL cell is read back as null, so a field bindValues skipped returns as null rather
        // than 0 or empty text.
        Goods entity = new Goods( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // goodsid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // goodsListId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // goodsname
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // price
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // goodsnumber
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // goodsshuxing
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // goodsIdAttr
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // goodsimg
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Goods entity, int offset) {
        // Fills an existing Goods in place with the same column order the constructor call above
        // reads.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGoodsid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGoodsListId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGoodsname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPrice(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGoodsnumber(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGoodsshuxing(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGoodsIdAttr(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGoodsimg(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(Goods entity, long rowId) {
        // Puts the row id SQLite returned into the entity, so a Goods inserted with a null id can
        // then be updated or deleted through that same object.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Goods entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Goods entity) {
        // Unlike getKey, this needs a non-null entity; a Goods with no id yet counts as not
        // stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO set fields, such as the generated id, on Goods objects it
        // is handed.
        return true;
    }
}
