package com.jalralin.instashot.entity;

/**
 * The signed-in member as the app server returns it. vipType is 0 for none, 1 for yearly and 2
 * for permanent; expireTime ("yyyy-MM-dd HH:mm:ss") ends a yearly membership.
 */
public class User {
    private int id;
    private String unionId;
    private int vipType;
    private String expireTime;

    public int getId() {
        return id;
    }

    public String getUnionId() {
        return unionId;
    }

    public int getVipType() {
        return vipType;
    }

    public String getExpireTimeStr() {
        return expireTime;
    }
}
