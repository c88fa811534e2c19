/*
 * Records one run touched by a parameter replacement, where in its text the replacement starts or
 * ends, and which of four cases applies. The constructor is private, so instances come only from
 * the four static factories. Each factory fills the indexes its case uses and sets the rest to -1.
 * ReplacedUnit.replace reads the flag and indexes to choose which XWPFRunUtil call to make on the
 * run.
 */
package com.valrelio.word2007tool.biz;

import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * <p>
 * 说明：描述替换了值的Run(是一个Run的全部替换还是部分替换);
 * 保存一个Run的开始替换点和结束替换点并说明替换类型(完全替换、开始和中间替换,结束和中间替换和中间替换).
 * </p>
 */
public class ReplacedRun {

    /**
     * FIRST keeps only startIndex, LAST only endIndex, INCLUDED neither, and INSIDE both.
     * ReplacedUnit switches on these values, so they must stay distinct.
     */
    public final static int REPLACE_FLAG_FIRST = 0;
    public final static int REPLACE_FLAG_LAST = 1;
    public final static int REPLACE_FLAG_INCLUDED = 2;
    public final static int REPLACE_FLAG_INSIDE = 3;

    /**
     * 
     * {替换了参数的运行}
     */
    private XWPFRun replacedRun = null;

    /**
     * 
     * {开始替换下标}
     */
    private int startIndex = -1;

    /**
     * 
     * {结束替换下标}
     */
    private int endIndex = -1;

    /**
     * 
     * {替换参数的标志}
     */
    private int replaceFlag = ReplacedRun.REPLACE_FLAG_INCLUDED;

    /**
     * 
     * 构造方法
     * 
     * @param run
     *            替换了参数的Run
     * @param startIndex
     *            开始替换下标
     * @param endIndex
     *            结束替换下标
     * @param replaceFlag
     *            替换参数的标志
     */
    private ReplacedRun(XWPFRun run, int startIndex, int endIndex,
            int replaceFlag) {
        this.replacedRun = run;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.replaceFlag = replaceFlag;
    }

    /**
     * For the run where the placeholder begins; endIndex stays -1, and ReplacedUnit passes only
     * startIndex and the new text for this run.
     */
    public static ReplacedRun getFirstReplacedRun(XWPFRun run, int startIndex) {
        return new ReplacedRun(run, startIndex, -1, REPLACE_FLAG_FIRST);
    }

    /**
     * For the run where the placeholder ends; ReplacedUnit passes endIndex + 1 to
     * XWPFRunUtil.substring, so an endIndex of 4 is sent as 5.
     */
    public static ReplacedRun getLastReplacedRun(XWPFRun run, int endIndex) {
        return new ReplacedRun(run, -1, endIndex, REPLACE_FLAG_LAST);
    }

    /**
     * For a run lying wholly between the first and last runs; both indexes are -1 and ReplacedUnit
     * clears its text.
     */
    public static ReplacedRun getIncludedReplacedRun(XWPFRun run) {
        return new ReplacedRun(run, -1, -1, REPLACE_FLAG_INCLUDED);
    }

    /**
     * For a placeholder that starts and ends within this one run, so both indexes are kept.
     */
    public static ReplacedRun getInsideReplacedRun(XWPFRun run,
            int startIndex, int endIndex) {
        return new ReplacedRun(run, startIndex, endIndex, REPLACE_FLAG_INSIDE);
    }

    /**
     * 
     * {返回 replacedRun}
     * 
     * @return replacedRun 域(属性)的值
     */
    public XWPFRun getReplacedRun() {
        return replacedRun;
    }

    /**
     * 
     * {返回 startIndex}
     * 
     * @return startIndex 域(属性)的值
     */
    public int getStartIndex() {
        return startIndex;
    }

    /**
     * 
     * {返回 endIndex}
     * 
     * @return endIndex 域(属性)的值
     */
    public int getEndIndex() {
        return endIndex;
    }

    /**
     * 
     * {返回 replaceFlag}
     * 
     * @return replaceFlag 域(属性)的值
     */
    public int getReplaceFlag() {
        return replaceFlag;
    }

}
