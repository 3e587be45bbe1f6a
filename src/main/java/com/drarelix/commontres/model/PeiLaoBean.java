/*
 * Keeps a title, an id and an English name, builds a pinyin key from the title, and orders items
 * by letter section with # last, using the same scheme as the area-code entries.
 */
package com.drarelix.commontres.model;

import com.drarelix.commontres.util.ExtKt;

public class PeiLaoBean implements Comparable<PeiLaoBean> {

    private final String Title;
    private final String id;
    private final String PinYin;
    private String LastName;
    private String nameen;

    public PeiLaoBean(String Title, String id, String nameen) {
        this.Title = Title;
        this.id = id;
        this.nameen = nameen;
        PinYin = ExtKt.getPinYin(Title);

        // Example: pinyin "beijing" gives section "B", while pinyin that starts with "1" fails the
        // [A-Z] test and becomes "#".
        LastName = PinYin.substring(0, 1).toUpperCase();
        if (!LastName.matches("[A-Z]")) {
            LastName = "#";
        }
    }

    public String getNameen() {
        return nameen;
    }

    public void setNameen(String nameen) {
        this.nameen = nameen;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return Title;
    }

    public String getPinYin() {
        return PinYin;
    }

    public String getLastName() {
        return LastName;
    }

    @Override
    public int compareTo(PeiLaoBean o) {
        // Returning 1 for a lone # item moves it after the lettered items; when both items are in
        // the same kind of section, the order falls back to pinyin compared without regard to
        // case.
        if (LastName.equals("#") && !o.getLastName().equals("#")) {
            return 1;
        } else if (!LastName.equals("#") && o.getLastName().equals("#")) {
            return -1;
        } else {
            return PinYin.compareToIgnoreCase(o.getPinYin());
        }
    }

}
