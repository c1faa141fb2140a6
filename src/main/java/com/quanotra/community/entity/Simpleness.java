/*
 * LitePal-persisted row whose isFirst flag GuideFragment sets to false and saves when the guide
 * ends.
 */
package com.quanotra.community.entity;

import org.litepal.crud.DataSupport;

/**
 * 类解析说明：用于判断用户第一次进入app
 */
public class Simpleness extends DataSupport {
    private boolean isFirst;

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }
}
