/*
 * Holds the title, image and content text with an optional id; the three-argument constructor
 * leaves id null and the four-argument one sets it.
 */
package com.drarelix.commontres.model;

public class UpWenZhangModel {

    private String id;
    private final String title;
    private final String image;
    private final String content;

    public UpWenZhangModel(String title, String image, String content) {
        this.title = title;
        this.image = image;
        this.content = content;
    }

    public UpWenZhangModel(String title, String id, String image, String content) {
        this.title = title;
        this.id = id;
        this.image = image;
        this.content = content;
    }

}
