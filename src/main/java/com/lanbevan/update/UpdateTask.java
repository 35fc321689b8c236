package com.lanbevan.update;

import com.lanbevan.model.UpdateInfo;

import java.util.List;

public class UpdateTask {
    public String name;
    public int id;
    public UpdateCallback callback;
    public List<UpdateInfo> infos;
}
