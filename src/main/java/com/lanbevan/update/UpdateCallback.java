package com.lanbevan.update;

import com.lanbevan.model.UpdateInfo;

public interface UpdateCallback {
    /** Called with the query's result; answer 2 to be told through onResult, else the info is stored. */
    int onCheck(UpdateTask task, Boolean[] results);

    void onResult(boolean success, int code, UpdateTask task, UpdateInfo info);
}
