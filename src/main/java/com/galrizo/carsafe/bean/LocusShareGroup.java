/*
 * Describes one group of shared track items for paged list display: paging counters, item count, a
 * type, page size, a more-items flag, expand and update flags, the list of LocusShareItem objects
 * and related ShareGroup entries. The constructor sets the current page to -1, and the item list
 * starts empty. All accessors are plain, unsynchronized field reads and writes, and several
 * setters come in pairs that write the same field.
 */
package com.galrizo.carsafe.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocusShareGroup implements Serializable {

	private static final long serialVersionUID = -7881838353009954280L;
	private int currentItemPage;// 当前页
	private int totolItemPage;
	private int locusNumber;
	private int locusType;
	public boolean isNullGroup = false;
	private boolean hasMore = false;
	public boolean isUpadating = false;
	public boolean isExpandle = false;
	private String contactName;
	private int currPageSize;
	/**
	 * Created empty at declaration; getLoucItemList returns this same list, so changes made
	 * through the returned list change the group.
	 */
	private ArrayList<LocusShareItem> loucItemList = new ArrayList<LocusShareItem>();
	private String groupName;
	private String groupID;
	private List<ShareGroup> shareGroup;
	
	public List<ShareGroup> getShareGroup() {
		return shareGroup;
	}

	public void setShareGroup(List<ShareGroup> shareGroup) {
		this.shareGroup = shareGroup;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public int getLocusType() {
		return locusType;
	}
	
	public int getCurrPageSize() {
		return currPageSize;
	}

	public void setCurrPageSize(int currPageSize) {
		this.currPageSize = currPageSize;
	}


	public void setLocusType(int locusType) {
		this.locusType = locusType;
	}

	public ArrayList<LocusShareItem> getLoucItemList() {
		return loucItemList;
	}

	/**
	 * setLoucItem and setLoucItemList both replace the whole list with the argument, null
	 * included.
	 */
	public void setLoucItem(ArrayList<LocusShareItem> loucItem) {
		this.loucItemList = loucItem;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getLocusNumber() {
		return locusNumber;
	}

	/**
	 * setLucusNumber and setLocusNumber both write locusNumber.
	 */
	public void setLucusNumber(int lucusNumber) {
		this.locusNumber = lucusNumber;
	}

	public int getCurrentItemPage() {
		return currentItemPage;
	}

	public int getTotolItemPage() {
		return totolItemPage;
	}

	public boolean isNullGroup() {
		return isNullGroup;
	}

	public void setNullGroup(boolean isNullGroup) {
		this.isNullGroup = isNullGroup;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	/**
	 * Unlike the same flag in CarGroup, these accessors are not synchronized.
	 */
	public boolean isUpadating() {
		return isUpadating;
	}

	public void setUpadating(boolean isUpadating) {
		this.isUpadating = isUpadating;
	}

	public boolean isExpandle() {
		return isExpandle;
	}

	public void setExpandle(boolean isExpandle) {
		this.isExpandle = isExpandle;
	}

	/**
	 * Static accessor that returns the fixed serial version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public void setLoucItemList(ArrayList<LocusShareItem> loucItemList) {
		this.loucItemList = loucItemList;
	}

	public void setLocusNumber(int locusNumber) {
		this.locusNumber = locusNumber;
	}

	public void setCurrentItemPage(int currentItemPage) {
		this.currentItemPage = currentItemPage;
	}

	public void setTotolItemPage(int totolItemPage) {
		this.totolItemPage = totolItemPage;
	}

	public LocusShareGroup() {

		// Clearing the list leaves it empty, as it already was; setting currentItemPage to -1 is
		// what gives a new group -1 instead of the int default 0.
		loucItemList.clear();
		currentItemPage = -1;
	}

	
}
