package com.quanotra.community.util;

import com.google.gson.Gson;
import com.quanotra.community.entity.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BusinessUtilsTest {

    @After
    public void tearDown() {
        APPCache.user = null;
    }

    @Test
    public void savingAUserTwiceKeepsOneStoredRowAndLogOutDeletesIt() {
        BusinessUtils.saveUserInfo(new Gson().fromJson("{\"tokenId\":\"t1\",\"userMobile\":\"13800000001\"}", User.class));
        int id = APPCache.user.getId();
        assertEquals("13800000001", DataSupport.findLast(User.class).getUserMobile());

        BusinessUtils.saveUserInfo(new Gson().fromJson("{\"tokenId\":\"t2\",\"userMobile\":\"13800000002\"}", User.class));
        User stored = DataSupport.findLast(User.class);
        assertEquals(id, stored.getId());
        assertEquals("13800000002", stored.getUserMobile());
        assertEquals("t2", stored.getTokenId());

        BusinessUtils.userOut();
        assertNull(DataSupport.findLast(User.class));
    }
}
