/*
 * Response holder for reading-record queries: a list of ResultBean entries, a list of success
 * strings, a token id, a total count and a ts value. Every member is a plain getter or setter, so
 * the shape of the data depends entirely on whatever fills it.
 */
package com.ralrelix.domain;

import java.util.List;

public class PageRecordResult {

	/**
	 * Null until setResult is called; the getter hands back this same list, so callers that change
	 * it change the stored data.
	 */
	private List<ResultBean> result;
	private List<String> success;
	private String tokenId;
	/**
	 * An outer count, separate from the totals field that each ResultBean carries.
	 */
	private int totals;
	private int ts;
	
	
	/**
	 * One result entry: amount and totals as ints, owner, reading id and type, user and vendor as
	 * strings, and a long start date.
	 */
	public static class ResultBean{
		private int amount;
		private String ownerCode;
		private String readingId;
		private String readingType;
		/**
		 * A long here, while the outer ts field is an int.
		 */
		private long startDate;
		private int totals;
		private String userId;
		private String vendor;
		
		
		public int getAmount() {
			return amount;
		}
		public String getOwnerCode() {
			return ownerCode;
		}
		public String getReadingId() {
			return readingId;
		}
		public String getReadingType() {
			return readingType;
		}
		public long getStartDate() {
			return startDate;
		}
		public int getTotals() {
			return totals;
		}
		public String getUserId() {
			return userId;
		}
		public String getVendor() {
			return vendor;
		}
		public void setAmount(int amount) {
			this.amount = amount;
		}
		public void setOwnerCode(String ownerCode) {
			this.ownerCode = ownerCode;
		}
		public void setReadingId(String readingId) {
			this.readingId = readingId;
		}
		public void setReadingType(String readingType) {
			this.readingType = readingType;
		}
		public void setStartDate(long startDate) {
			this.startDate = startDate;
		}
		public void setTotals(int totals) {
			this.totals = totals;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public void setVendor(String vendor) {
			this.vendor = vendor;
		}
		
		
	}
	
	public List<ResultBean> getResult() {
		return result;
	}
	public List<String> getSuccess() {
		return success;
	}
	public String getTokenId() {
		return tokenId;
	}
	public int getTotals() {
		return totals;
	}
	public int getTs() {
		return ts;
	}
	public void setResult(List<ResultBean> result) {
		this.result = result;
	}
	public void setSuccess(List<String> success) {
		this.success = success;
	}
	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}
	public void setTotals(int totals) {
		this.totals = totals;
	}
	public void setTs(int ts) {
		this.ts = ts;
	}
	
	
	
	
}
