/*
 * Wraps one page of overdue vehicle records with its paging counters and tells callers whether
 * another page can be requested.
 */
package com.galrizo.carsafe.bean;

import java.util.List;

public class OverdueResponseInfo {
	private int flag;
	private int curPageNo; //当前页数
	private int rowsCount; //总记录数
	private int pageCount; //总页数
	private int pageSize; //每页记录数

	/**
	 * Stays null until setData is called, and the getter returns it without creating a list.
	 */
	private List<OverdueCarInfoBean> data;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getCurPageNo() {
		return curPageNo;
	}

	public void setCurPageNo(int curPageNo) {
		this.curPageNo = curPageNo;
	}

	public int getRowsCount() {
		return rowsCount;
	}

	public void setRowsCount(int rowsCount) {
		this.rowsCount = rowsCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<OverdueCarInfoBean> getData() {
		return data;
	}

	public void setData(List<OverdueCarInfoBean> data) {
		this.data = data;
	}

	/**
	 * Returns true only while curPageNo is below pageCount. Page 2 of 3 gives true, page 3 of 3
	 * gives false, and the zero defaults give false.
	 */
	public boolean hasmore() {
		boolean hasmore = false;
		try {
			if (curPageNo < pageCount) {
				hasmore = true;
			} else {
				hasmore = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasmore;
	}

}
