/*
 * Builds, for one database, a GoodsDao from its own copy of the config that DaoMaster registered,
 * with the identity scope the caller picks, and registers it so the session's generic calls for
 * Goods reach that DAO.
 */
package com.obvivio.guangnyu.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAO of each entity for one database, in the shape the greenDAO generator gives.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig goodsDaoConfig;

    private final GoodsDao goodsDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps the identity scope set on the next line inside this session, and leaves
        // DaoMaster's shared config untouched for later sessions.
        goodsDaoConfig = daoConfigMap.get(GoodsDao.class).clone();
        goodsDaoConfig.initIdentityScope(type);

        goodsDao = new GoodsDao(goodsDaoConfig, this);

        registerDao(Goods.class, goodsDao);
    }

    public GoodsDao getGoodsDao() {
        return goodsDao;
    }
}
