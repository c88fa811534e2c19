package com.valrelio.word2007tool.util;

import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.impl.xb.xmlschema.SpaceAttribute;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;

/**
 * XWPFRun工具类
 * 
 */
public class XWPFRunUtil {

	/**
	 * substring(获取子串)
	 * 
	 * @param run
	 *            run
	 * @param beginIndex
	 *            开始位置
	 * @param endIndex
	 *            结束位置
	 * @return XWPFRun
	 */
	public static XWPFRun substring(XWPFRun run, int beginIndex, int endIndex) {
		String runText = run.getCTR().getTArray(0).getStringValue();

		runText = runText.substring(beginIndex, endIndex);

		run.getCTR().removeT(0);

		addText(run, runText);

		return run;
	}

	/**
	 * substring(获取子串)
	 * 
	 * @param run
	 *            run
	 * @param beginIndex
	 *            开始位置
	 * @return XWPFRun
	 */
	public static XWPFRun substring(XWPFRun run, int beginIndex) {
		String runText = run.getCTR().getTArray(0).getStringValue();

		runText = runText.substring(beginIndex);

		run.getCTR().removeT(0);

		addText(run, runText);

		return run;
	}

	/**
	 * replace(替换指定段落)
	 * 
	 * @param run
	 *            run
	 * @param beginIndex
	 *            开始位置
	 * @param endIndex
	 *            结束位置(包含)
	 * @param text
	 *            替换后文本
	 * @return XWPFRun
	 */
	public static XWPFRun replace(XWPFRun run, int beginIndex, int endIndex,
			String text) {
		String runText = run.getCTR().getTArray(0).getStringValue();
		StringBuilder newRunText = new StringBuilder(runText.substring(0,
				beginIndex) + text);

		if (endIndex < runText.length() - 1) {
			// endIndex is inclusive, so the text resumes after it; for example, "abcdef" with
			// begin 1, end 2 and "X" gives "aXdef". When endIndex is the last index or beyond,
			// nothing follows.
			newRunText.append(runText.substring(endIndex + 1));
		}

		// Only the first text element is removed, and addText appends the new one at the end of
		// the run, after any other text elements.
		run.getCTR().removeT(0);

		addText(run, newRunText.toString());

		return run;
	}

	/**
	 * replace(替换指定段落)
	 * 
	 * @param run
	 *            run
	 * @param beginIndex
	 *            开始位置
	 * @param text
	 *            替换后文本
	 * @return XWPFRun
	 */
	public static XWPFRun replace(XWPFRun run, int beginIndex, String text) {
		String runText = run.getCTR().getTArray(0).getStringValue();
		StringBuilder newRunText = new StringBuilder(runText.substring(0,
				beginIndex) + text);

		// Everything from beginIndex onward is dropped, not only as many characters as text holds.
		run.getCTR().removeT(0);

		addText(run, newRunText.toString());

		return run;
	}

	/**
	 * clearText(清除文字)
	 * 
	 * @param run
	 *            run
	 * @return XWPFRun
	 */
	public static XWPFRun clearText(XWPFRun run) {
		run.getCTR().removeT(0);

		return run;
	}

	/**
	 * addText(在run末尾加入文本，保留首尾空格)
	 * 
	 * @param run
	 *            run
	 * @param text
	 *            文本
	 */
	public static void addText(XWPFRun run, String text) {
		CTText t = run.getCTR().addNewT();
		t.setStringValue(text);
		// Preserve keeps leading and trailing spaces that Word would otherwise trim.
		t.setSpace(SpaceAttribute.Space.PRESERVE);
	}
}
