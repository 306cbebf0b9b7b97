/*
 * Hotline entry with id, image, title and phone that nests a list of child entries of its own
 * type.
 */
package com.telvalix.shapp.entity;

import java.util.List;

public class HotlineSearch {
    public int Id;
    public String Img;
    public String Title;
    public List<HotlineSearch> List;
    public String Phone;
}
