package com.valrelio.word2007tool.biz.content;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择框(多个选项，每个选项单独一行，选中的选项前为实芯方框，其它为空心方框)
 */
public class SelectString implements IContent {
	/**
	 * 选择框中的一个选项
	 */
	public static class Option {
		/**
		 * 选项值
		 */
		private String stringValue = null;

		/**
		 * 是否被选中
		 */
		private boolean selected = false;

		/**
		 * Private, so options are made only through addOption and kept in the order added.
		 */
		private Option(String stringValue, boolean selected) {
			this.stringValue = stringValue;
			this.selected = selected;
		}

		/**
		 * 判断该选项是否被选中
		 * 
		 * @return 是否被选中
		 */
		public boolean isSelected() {
			return selected;
		}

		/**
		 * 获取选项值
		 * 
		 * @return String 选项值
		 */
		public String getStringValue() {
			return stringValue;
		}
	}

	/**
	 * 按加入顺序排列的选项
	 */
	private List<Option> options = null;

	public SelectString() {
		options = new ArrayList<Option>();
	}

	/**
	 * 增加一个选项
	 * 
	 * @param stringValue
	 *            选项值
	 * @param selected
	 *            是否被选中
	 */
	public void addOption(String stringValue, boolean selected) {
		// Duplicate values and several selected options are accepted; each call adds one more line
		// at the end.
		options.add(new Option(stringValue, selected));
	}

	/**
	 * 获取选项个数
	 * 
	 * @return int 选项个数
	 */
	public int getOptionCount() {
		return options.size();
	}

	/**
	 * 获取第index个选项
	 * 
	 * @param index
	 *            选项序号(从0开始)
	 * @return Option 选项
	 */
	public Option getOption(int index) {
		// Throws IndexOutOfBoundsException unless index is from 0 to getOptionCount() - 1.
		return options.get(index);
	}
}
