package com.quanotra.community;

import com.google.gson.Gson;
import com.quanotra.community.entity.User;
import com.quanotra.community.util.APPCache;

/** The signed-in resident the tests act as, kept in APPCache as the log-in and home page keep it. */
public class Resident {

    /** A fresh stand-in and a user of this type ("Register", "Owner"...) of community x1. */
    public static void signIn(String userType) {
        Backend.reset();
        APPCache.user = new Gson().fromJson("{\"tokenId\":\"tk\",\"userMobile\":\"13800000000\",\"xqId\":\"x1\","
                + "\"xqName\":\"Garden\",\"userType\":\"" + userType + "\"}", User.class);
    }

    public static void signOut() {
        APPCache.user = null;
        APPCache.assets = null;
        APPCache.property = null;
        APPCache.userInfo = null;
        APPCache.fragments.clear();
    }
}
