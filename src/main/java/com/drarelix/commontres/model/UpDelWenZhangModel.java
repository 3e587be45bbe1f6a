/*
 * Wraps an int array of ids as its only field, stored as given.
 */
package com.drarelix.commontres.model;

public class UpDelWenZhangModel {

    /**
     * id : [1,2]
     */

    private final int[] id;

    public UpDelWenZhangModel( int[] id) {
        this.id = id;
    }
}
