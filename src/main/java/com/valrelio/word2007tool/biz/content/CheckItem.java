package com.valrelio.word2007tool.biz.content;

import java.util.HashSet;
import java.util.Set;

/**
 * 复选框(方块，一般用于表示2个或多个选择项，框内有对勾或没有对勾)-过程的实现
 */
public class CheckItem implements IContent {
	/**
	 * 被选中的复选框序号
	 */
	private Set<Integer> checkItemSet = null;

	public CheckItem() {
		checkItemSet = new HashSet<Integer>();
	}

	/**
	 * 增加选中的复选框
	 * 
	 * @param checkItem
	 *            选中的复选框序号
	 */
	public void addCheckItem(int checkItem) {
		// A set ignores a repeated number, so getCheckedCount counts distinct checked items, not
		// calls.
		checkItemSet.add(checkItem);
	}

	/**
	 * 判断某个复选框是否被选中
	 * 
	 * @param checkItem
	 *            复选框序号
	 * @return 第checkItem个选项是否被选中
	 */
	public boolean isItemChecked(int checkItem) {
		// Numbers never added read as unchecked.
		return checkItemSet.contains(checkItem);
	}

	/**
	 * 获取选中个数
	 * 
	 * @return int 选中个数
	 */
	public int getCheckedCount() {
		return checkItemSet.size();
	}
}
