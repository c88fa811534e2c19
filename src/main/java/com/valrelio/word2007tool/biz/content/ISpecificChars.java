package com.valrelio.word2007tool.biz.content;

/**
 * 特殊字符串，复选框使用的空心方框和实芯方框
 */
public interface ISpecificChars {
	/**
	 * 空心方框
	 */
	public static final String CHARS_UNCHECKED = "□";
	/**
	 * 实芯方框
	 */
	public static final String CHARS_CHECKED = "■";
}
