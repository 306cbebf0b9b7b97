/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.telvalix.shapp.entity;

public class User {
}
