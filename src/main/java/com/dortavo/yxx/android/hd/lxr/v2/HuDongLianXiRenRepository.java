/*
 * Keeps one process-wide instance that holds a DBHelperSession. getInstance is synchronized, so
 * concurrent first calls create only one instance, and later calls ignore their argument and
 * return that first instance.
 */
package com.dortavo.yxx.android.hd.lxr.v2;

import com.dortavo.yxx.android.db.DBHelperSession;

public class HuDongLianXiRenRepository {
    private DBHelperSession mDBHelperSession;

    private static HuDongLianXiRenRepository sInstance;

    private boolean mCacheIsDirty = false;

    private HuDongLianXiRenRepository(DBHelperSession dBHelperSession) {
        mDBHelperSession = dBHelperSession;
    }

    public static synchronized HuDongLianXiRenRepository getInstance(DBHelperSession dBHelperSession) {
        if (sInstance == null) {
            sInstance = new HuDongLianXiRenRepository(dBHelperSession);
        }
        return sInstance;
    }

}
