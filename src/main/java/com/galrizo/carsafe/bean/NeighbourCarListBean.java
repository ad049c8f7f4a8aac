/*
 * Carries one page of a car list together with its paging counters, and can be reset for reuse
 * before a fresh load.
 */
package com.galrizo.carsafe.bean;

import java.util.ArrayList;

public class NeighbourCarListBean {
	private int flag;
	private int curPageNo;
	private int rowsCount;
	private int pageCount;
	private ArrayList<Car> neighbourCarBeans;
	/**
	 * Creates the list on the first call, so callers never get null. There is no setter, so
	 * callers add cars to the returned list directly.
	 */
	public ArrayList<Car> getNeighbourCarBeans() {
		if (neighbourCarBeans==null) {
			neighbourCarBeans = new ArrayList<Car>();
		}
		return neighbourCarBeans;
	}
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
	
	/**
	 * The page goes back to 1 and the counters go back to 0. The list is emptied in place rather
	 * than replaced, so anyone holding it sees it empty.
	 */
	public void reSetNeighbourCarListBean() {
		setCurPageNo(1);
		setFlag(0);
		setPageCount(0);
		setRowsCount(0);
		if (neighbourCarBeans!=null) {
			neighbourCarBeans.clear();
		}
	}
	@Override
	public String toString() {
		return "NeighbourCarListBean [flag=" + flag + ", curPageNo="
				+ curPageNo + ", rowsCount=" + rowsCount + ", pageCount="
				+ pageCount + ", neighbourCarBeans=" + neighbourCarBeans + "]";
	}
	
	
	

}
