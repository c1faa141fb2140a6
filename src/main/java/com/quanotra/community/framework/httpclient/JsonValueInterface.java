/*
 * Contract for objects that supply their JSON value as escaped bytes.
 */
package com.quanotra.community.framework.httpclient;

public interface JsonValueInterface {

    public byte[] getEscapedJsonValue();

}
