package com.quanotra.community.entity;

/**
 * Reply to the owner's phone lookup of an asset: resultEntity is the owner's phone number.
 */
public class OwnerPhone extends ResultEntity<String> {
}
