/*
 * Read-only phone book entry: a name, a contact person with a mobile, a landline, a fax and an
 * address, all Strings.
 */
package com.quanotra.community.entity;

/**
 * An entry of the community's phone book.
 */
public class YellowPage {
    private String name;
    private String person;
    private String personMobile;
    /**
     * Any field left absent in the reply stays null, so check before dialling or displaying it.
     */
    private String tel1;
    private String fax;
    private String address;

    public String getName() {
        return name;
    }

    public String getPerson() {
        return person;
    }

    public String getPersonMobile() {
        return personMobile;
    }

    public String getTel1() {
        return tel1;
    }

    public String getFax() {
        return fax;
    }

    public String getAddress() {
        return address;
    }
}
