/*
 * Download states, each with an int code; statusOfValue maps a stored code back to its constant.
 */
package com.ralrelix.domain;

public enum DownloadStatus {
    NOUSE(-1),
    UN_DOWNLOAD(0),         // 未下載
    DOWNLOADING(1),         // 下載中
    PAUSE_DOWNLOAD(2),      // 暫停下載
    PROCESSING(3),          // 處理中
    COMPLETED(4),           // 下載完成
    WAIT_DOWNLOAD(5);       // 等待下載

    public int value;
    private DownloadStatus(int value){
    	this.value = value;
    }
    
    /**
     * Only the codes 0 to 5 map to a real state; -1 and every other unknown code return NOUSE.
     */
    public static DownloadStatus statusOfValue(int value){
    	if(0 == value)
    		return UN_DOWNLOAD;
    	if(1 == value)
    		return DOWNLOADING;
    	if(2 == value)
    		return PAUSE_DOWNLOAD;
    	if(3 == value)
    		return PROCESSING;
    	if(4 == value)
    		return COMPLETED;
    	if(5 == value)
    		return WAIT_DOWNLOAD;
    	return NOUSE;
	    
    }
}
