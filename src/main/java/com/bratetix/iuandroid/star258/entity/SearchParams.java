package com.bratetix.iuandroid.star258.entity;

import java.io.Serializable;

/**
 * The filter of a user search, handed to SearchResultActivity under the "searchkey" extra.
 */
public class SearchParams implements Serializable {
    /**
     * Passed through an Intent as Serializable. Any field not set stays null.
     */
    private String age;
    private String city;
    private String gender;
    private String star;
    private String time;

    public String getAge() {
        return age;
    }

    public String getCity() {
        return city;
    }

    public String getGender() {
        return gender;
    }

    public String getStar() {
        return star;
    }

    public String getTime() {
        return time;
    }
}
