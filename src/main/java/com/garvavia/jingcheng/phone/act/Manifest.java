/*
 * Holds custom permission name strings as constants inside a nested permission class.
 */
package com.garvavia.jingcheng.phone.act;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.garvavia.cn.permission.JPUSH_MESSAGE";
    }
}
