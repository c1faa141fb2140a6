package com.quanotra.community.entity;

/**
 * Water use of an asset: the average use, the ranking text and the amounts of the last months.
 */
public class Energy {
    private String avgUse;
    private String ranking;
    private String[] dates;

    public String getAvgUse() {
        return avgUse;
    }

    public String getRanking() {
        return ranking;
    }

    public String[] getDates() {
        return dates;
    }
}
