package com.quanotra.community.framework.view.select;

/**
 * One entry of a letter-sorted list (a city or a community): its display name, server code,
 * the upper-case letter it is filed under and the spellings the search matches against.
 */
public class SortLetter {

    private String name;
    private String code;
    private String sortLetter;
    /** Spellings used by {@link SearchFilterUtil#search(String)}. */
    public SortToken sortToken = new SortToken();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}
