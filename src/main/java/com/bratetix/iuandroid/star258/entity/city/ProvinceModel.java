/*
 * Holds a province's name and a list of cities that is filled in after the object is built.
 */
package com.bratetix.iuandroid.star258.entity.city;

import java.util.ArrayList;
import java.util.List;

/**
 * A province of assets/province_data.xml with its cities.
 */
public class ProvinceModel {
    private String name;
    private List<CityModel> cityList = new ArrayList<>();

    public ProvinceModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so callers add cities to it directly.
     */
    public List<CityModel> getCityList() {
        return cityList;
    }
}
