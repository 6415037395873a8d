/*
 * Builds one greenDAO DAO for each of three entity tables (LockModel, UsageLimitModel,
 * UsageStatsModel) from a shared map of configs. Each DAO gets its own copy of the config with an
 * identity scope of the given type. The session then registers each DAO against its entity class.
 * clear() empties those identity caches. The getters hand out the same DAO instances for the
 * session's whole life.
 */
package cn.gartero.usagetime.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig lockModelDaoConfig;
    private final DaoConfig usageLimitModelDaoConfig;
    private final DaoConfig usageStatsModelDaoConfig;

    private final LockModelDao lockModelDao;
    private final UsageLimitModelDao usageLimitModelDao;
    private final UsageStatsModelDao usageStatsModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config and identity scope, so sessions sharing the
        // same map never share cached entities. The map must hold an entry for each DAO class, or
        // get returns null and clone throws NullPointerException.
        lockModelDaoConfig = daoConfigMap.get(LockModelDao.class).clone();
        lockModelDaoConfig.initIdentityScope(type);

        usageLimitModelDaoConfig = daoConfigMap.get(UsageLimitModelDao.class).clone();
        usageLimitModelDaoConfig.initIdentityScope(type);

        usageStatsModelDaoConfig = daoConfigMap.get(UsageStatsModelDao.class).clone();
        usageStatsModelDaoConfig.initIdentityScope(type);

        // DAOs are built only after their configs have an identity scope, so each DAO caches
        // entities from its first query.
        lockModelDao = new LockModelDao(lockModelDaoConfig, this);
        usageLimitModelDao = new UsageLimitModelDao(usageLimitModelDaoConfig, this);
        usageStatsModelDao = new UsageStatsModelDao(usageStatsModelDaoConfig, this);

        // Registering maps each entity class to its DAO, so session-level calls given an entity
        // object reach the matching DAO.
        registerDao(LockModel.class, lockModelDao);
        registerDao(UsageLimitModel.class, usageLimitModelDao);
        registerDao(UsageStatsModel.class, usageStatsModelDao);
    }

    /**
     * Drops only cached entity objects, not database rows; later loads read fresh rows from the
     * database.
     */
    public void clear() {
        lockModelDaoConfig.clearIdentityScope();
        usageLimitModelDaoConfig.clearIdentityScope();
        usageStatsModelDaoConfig.clearIdentityScope();
    }

    public LockModelDao getLockModelDao() {
        return lockModelDao;
    }

    public UsageLimitModelDao getUsageLimitModelDao() {
        return usageLimitModelDao;
    }

    public UsageStatsModelDao getUsageStatsModelDao() {
        return usageStatsModelDao;
    }

}
