package com.quanotra.community.entity;

import org.litepal.crud.DataSupport;

/**
 * The stored push registration of this device; userId is sent as clientId with every request.
 */
public class BaiDuPush extends DataSupport {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
