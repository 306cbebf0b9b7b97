/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.telvalix.shapp.widget;

public class IconTextListView {
}
