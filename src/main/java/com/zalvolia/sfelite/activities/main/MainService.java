/*
 * Gives the main screen its data access: constructing it clears posts through DataLayer at once,
 * and getModules returns the stored modules used to retitle drawer items.
 */
package com.zalvolia.sfelite.activities.main;

import android.content.Context;

import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Module;

import java.util.List;

public class MainService {

    private Context mContext;

    public MainService(Context context) {
        mContext = context;

        init();
    }

    private void init() {
        performTimelineCleanup();
    }

    private void performTimelineCleanup() {
        DataLayer.post.cleanupPosts();
    }

    public List<Module> getModules() {
        return DataLayer.module.getAll();
    }
}
