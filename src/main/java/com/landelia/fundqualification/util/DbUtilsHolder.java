/*
 * Creates the shared database on first use, with the context from InstanceHolder and the listener
 * DbStore.getInstance sets beforehand.
 */
package com.landelia.fundqualification.util;

import com.lidroid.xutils.DbUtils;

final class DbUtilsHolder {
    public static final DbUtils dbUtils = DbUtils.create(InstanceHolder.instance.getContext(), "xUtils.db", 2, DbStore.upgradeListener);
}
