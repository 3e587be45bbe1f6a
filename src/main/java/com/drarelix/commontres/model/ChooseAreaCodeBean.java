/*
 * Keeps a country name and its code string, plus a pinyin key made from the name, and sorts
 * entries by that key into letter sections with the # section placed last.
 */
package com.drarelix.commontres.model;

import com.drarelix.commontres.util.ExtKt;

public class ChooseAreaCodeBean implements Comparable<ChooseAreaCodeBean> {

    private final String countryName;
    private final String countryCode;
    private final String PinYin;
    private String LastName;

    public ChooseAreaCodeBean(String countryName, String countryCode) {
        this.countryName = countryName;
        this.countryCode = countryCode;

        // The section letter is the first character of the pinyin, upper-cased; anything outside
        // A–Z, such as a digit, falls into the # section.
        PinYin = ExtKt.getPinYin(countryName);
        LastName = PinYin.substring(0, 1).toUpperCase();
        if (!LastName.matches("[A-Z]")) {
            LastName = "#";
        }
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPinYin() {
        return PinYin;
    }

    public String getLastName() {
        return LastName;
    }

    @Override
    public int compareTo(ChooseAreaCodeBean o) {
        // A lone # entry sorts after every lettered one; two entries in the same kind of section
        // fall back to case-insensitive pinyin order.
        if (LastName.equals("#") && !o.getLastName().equals("#")) {
            return 1;
        } else if (!LastName.equals("#") && o.getLastName().equals("#")) {
            return -1;
        } else {
            return PinYin.compareToIgnoreCase(o.getPinYin());
        }
    }

}
