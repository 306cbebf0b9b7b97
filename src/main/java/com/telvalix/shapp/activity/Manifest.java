/*
 * Holds the custom permission name for JPush messages in this package.
 */
package com.telvalix.shapp.activity;

public final class Manifest {
    
    public static final class permission {
    	
    	public static final String JPUSH_MESSAGE="com.telvalix.shapp.activity.permission.JPUSH_MESSAGE";
    
    }
}
