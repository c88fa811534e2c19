package com.valrelio.word2007tool.biz.content;

/**
 * 内容接口
 */
public interface IContent {

	/**
	 * 将该内容转换为word文档中应有的形式 String toString(接口规范)
	 * 
	 * @return String toString(IContent规范)
	 * @see java.lang.Object#toString()
	 */
	public String toString();
}
