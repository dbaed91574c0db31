/*
 * Database upgrade callback with an empty body, so an old-to-new version change runs no migration
 * code from here.
 */
package com.landelia.fundqualification.util;

import com.lidroid.xutils.DbUtils;

public final class NoOpUpgradeListener implements DbUtils.DbUpgradeListener {
    @Override
    public final void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
    }
}
