/*
 * Builds the tree of provinces, cities and districts while a SAX parser walks the file;
 * getDataList then returns it. The current province and city persist between callbacks, so each
 * city joins the last opened province and each district joins the last opened city.
 */
package com.bratetix.iuandroid.star258.util;

import com.bratetix.iuandroid.star258.entity.city.CityModel;
import com.bratetix.iuandroid.star258.entity.city.DistrictModel;
import com.bratetix.iuandroid.star258.entity.city.ProvinceModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for assets/province_data.xml:
 * {@code <province name><city name><district name zipcode/></city></province>}.
 */
public class XmlParserHandler extends DefaultHandler {

    private List<ProvinceModel> provinceList = new ArrayList<>();
    private ProvinceModel province;
    private CityModel city;

    public List<ProvinceModel> getDataList() {
        return provinceList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("province")) {
            province = new ProvinceModel(attributes.getValue("name"));
            provinceList.add(province);
        } else if (qName.equals("city") && province != null) {
            city = new CityModel(attributes.getValue("name"));
            province.getCityList().add(city);
        } else if (qName.equals("district") && city != null) {
            city.getDistrictList().add(new DistrictModel(attributes.getValue("name"), attributes.getValue("zipcode")));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Clearing the current element on close means a city outside any province, or a district
        // outside any city, is skipped instead of being attached to the previous parent.
        if (qName.equals("city")) {
            city = null;
        } else if (qName.equals("province")) {
            province = null;
        }
    }
}
