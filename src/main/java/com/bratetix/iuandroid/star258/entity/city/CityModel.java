/*
 * Holds a city's name and a list of districts that is filled in after the object is built.
 */
package com.bratetix.iuandroid.star258.entity.city;

import java.util.ArrayList;
import java.util.List;

/**
 * A city of assets/province_data.xml with its districts.
 */
public class CityModel {
    private String name;
    private List<DistrictModel> districtList = new ArrayList<>();

    public CityModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so callers add districts to it directly.
     */
    public List<DistrictModel> getDistrictList() {
        return districtList;
    }
}
