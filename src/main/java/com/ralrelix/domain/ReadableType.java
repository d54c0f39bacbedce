/*
 * Readability states of a book, each with an int code from 0 down to -4; typeOfValue maps a code
 * back to its constant.
 */
package com.ralrelix.domain;

public enum ReadableType {
    
	READABLE(0),			//可讀
	UNREADABLE(-1),			//不可讀
	EXPIRED(-2),			//過期
	RETURNED(-3),			//還書
	IMPORT(-4);				//其他書
    
    public int value;
    private ReadableType(int value){
    	this.value = value;
    }
    
    /**
     * Every code other than 0, -1, -2 and -3, including positive ones, returns IMPORT.
     */
    public static ReadableType typeOfValue(int value){
    	if(0 == value)
    		return READABLE;
    	if(-1 == value)
    		return UNREADABLE;
    	if(-2 == value)
    		return EXPIRED;
    	if(-3 == value)
    		return RETURNED;
    	return IMPORT;
	    
    }

}
