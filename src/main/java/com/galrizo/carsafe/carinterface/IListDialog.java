/*
 * Callbacks a list dialog uses to report an item tap or cancellation.
 */
package com.galrizo.carsafe.carinterface;

public interface IListDialog {

	/**
	 * 列表触发事件
	 * 
	 * @param position
	 */
	public void listItemClickHandler(int position);

	/**
	 * 取消按钮触发事件
	 */
	public void listDlgCanceBtnClkHandler();

}
