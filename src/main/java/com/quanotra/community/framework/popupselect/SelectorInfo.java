package com.quanotra.community.framework.popupselect;

/**
 * One choice of a PopupSelectWindow: the id reported back and the name shown.
 */
public class SelectorInfo {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
