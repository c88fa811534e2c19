package com.valrelio.word2007tool.biz.content;

/**
 * 文本(直接替换参数位置的一段文字)
 */
public class Text implements IContent {
	/**
	 * 文本内容
	 */
	private String value = null;

	/**
	 * 构造方法
	 * 
	 * @param value
	 *            文本内容
	 */
	public Text(String value) {
		// Null is stored as given, and toString then returns null.
		this.value = value;
	}

	/**
	 * 返回写入word文档的文本内容
	 * 
	 * @return String 文本内容
	 * @see com.valrelio.word2007tool.biz.content.IContent#toString()
	 */
	@Override
	public String toString() {
		return value;
	}
}
