/*
 * Writes one parameter value into the runs that together hold its placeholder, with the table cell
 * that contains them when there is one. replace walks the ReplacedRun list in order and edits each
 * run according to its flag. Only Text content supplies text to write, so other content leaves the
 * placeholder span emptied. At the FIRST or INSIDE run, SelectString content then adds one new
 * paragraph per option in the cell, and CheckItem content ticks existing box marks across the
 * cell's paragraphs.
 */
package com.valrelio.word2007tool.biz;

import com.valrelio.word2007tool.biz.content.CheckItem;
import com.valrelio.word2007tool.biz.content.IContent;
import com.valrelio.word2007tool.biz.content.ISpecificChars;
import com.valrelio.word2007tool.biz.content.SelectString;
import com.valrelio.word2007tool.biz.content.Text;
import com.valrelio.word2007tool.util.XWPFRunUtil;

import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.xmlbeans.XmlCursor;

/**
 * 说明：描述值替换的一个单位
 */
public class ReplacedUnit {

    /**
     * 
     * {替换参数列表}
     */
    private List<ReplacedRun> replacedRuns = null;

    /**
     * 当前参数所在的单元格
     */
    private XWPFTableCell currentCell = null;

    /**
     * 构造方法
     * 
     * @param currentCell
     *            当前参数所在的单元格
     * @param replacedRuns
     *            替换参数列表
     */
    public ReplacedUnit(XWPFTableCell currentCell,
            List<ReplacedRun> replacedRuns) {
        this.currentCell = currentCell;

        // The list is kept as given, and replace uses its order.
        this.replacedRuns = replacedRuns;
    }

    /**
     * 替换当前的单元
     */
    public void replace(IContent content) {

        for (ReplacedRun replacedRun : this.replacedRuns) {
            XWPFRun run = replacedRun.getReplacedRun();

            // Reset for every run, so any non-Text content writes an empty string; Text is
            // appended through its string form.
            String replaceText = "";
            /* 获取要替换文件的文本内容 */
            if (content instanceof Text) {
                replaceText += content;

            }

            int startIndex = replacedRun.getStartIndex();
            int endIndex = replacedRun.getEndIndex();
            int replacedFlag = replacedRun.getReplaceFlag();
            switch (replacedFlag) {
                case ReplacedRun.REPLACE_FLAG_FIRST: // 第一个run
                    XWPFRunUtil.replace(run, startIndex, replaceText);
                    break;
                case ReplacedRun.REPLACE_FLAG_LAST: // 最后个run
                    // Only the offset one past endIndex is passed; no new text goes into the last
                    // run.
                    XWPFRunUtil.substring(run, endIndex + 1);
                    break;
                case ReplacedRun.REPLACE_FLAG_INCLUDED: // 中间的run
                    // A run fully inside the placeholder keeps no text.
                    XWPFRunUtil.clearText(run);
                    break;
                case ReplacedRun.REPLACE_FLAG_INSIDE: // 在同一个run
                    XWPFRunUtil.replace(run, startIndex, endIndex, replaceText);
            }

            // Extra content is built only at the run where the placeholder starts, the run flagged
            // FIRST or INSIDE, so LAST and INCLUDED runs do not repeat it.
            if ((replacedFlag == ReplacedRun.REPLACE_FLAG_FIRST || replacedFlag == ReplacedRun.REPLACE_FLAG_INSIDE)) {
                if (content instanceof SelectString) {
                    replaceWithSelectString((SelectString) content, run);
                } else if (content instanceof CheckItem) {
                    // The run is not passed, because the method scans the whole current cell
                    // rather than one run.
                    replaceWithCheckItem((CheckItem) content);
                }
            }
        }
    }

    /**
     * 把选择框内容直接替换为选中的内容并换行书写其它选项
     * @param selections 选择框参数
     * @param currentRun 当前Run
     */
    private void replaceWithSelectString(SelectString selections,
            XWPFRun currentRun) {
        // Each option gets its own paragraph, placed through a fresh cursor on the run's
        // paragraph, so zero options add nothing.
        int optionCount = selections.getOptionCount();
        for (int i = 0; i < optionCount; i++) {
            SelectString.Option option = selections.getOption(i);
            // 游标 ：用于光标定位
            XmlCursor cursor = currentRun.getParagraph().getCTP().newCursor();
            // 在新段落中添加当前选项
            XWPFParagraph newParagraph = this.currentCell
                    .insertNewParagraph(cursor);
            // The cursor is disposed as soon as the paragraph exists, because a new one is made on
            // every pass.
            cursor.dispose();
            XWPFRun newRun = newParagraph.createRun();
            // 加入前导符号
            if (option.isSelected()) {
                // Position 0 holds the box mark and position 1 holds a space and the option text,
                // so a selected option with value Yes yields the checked mark followed by " Yes".
                newRun.setText(ISpecificChars.CHARS_CHECKED, 0);
            } else {
                newRun.setText(ISpecificChars.CHARS_UNCHECKED, 0);
            }
            // 加上空格和选项值
            newRun.setText(" " + option.getStringValue(), 1);
        }

    }
    
    /**
     * With no cell, nothing happens, so CheckItem content has an effect only inside a table cell.
     */
    private void replaceWithCheckItem(CheckItem checkItem) {
        if (this.currentCell != null) {
            List<XWPFParagraph> allParagraphs = this.currentCell
                    .getParagraphs();
            // The running total carries across paragraphs, so box marks are numbered in order
            // through the whole cell, not per paragraph.
            int replaceCount = 0;
            for (XWPFParagraph paragraph : allParagraphs) {
                replaceCount += this
                        .replaceRunCheckItemInParagraph(paragraph, checkItem,
                                replaceCount);
            }
        }
    }

    /**
     * 处理段落中的选项替换
     * 
     * @param paragraph 要替代的段落
     * @param checkItem 保存要替代的值
     * @param currentCheckItemIndex 当前处理到第几个check
     * @return 本段落中处理的选项个数
     */
    private int replaceRunCheckItemInParagraph(XWPFParagraph paragraph,
            CheckItem checkItem, int currentCheckItemIndex) {
        // Counts every unchecked mark found in this paragraph, ticked or not. The offset added to
        // it gives the item number that isItemChecked is asked about.
        int replaceCount = 0;
        List<XWPFRun> allRuns = paragraph.getRuns();
        for (XWPFRun run : allRuns) {
            int beginIndex = -1;
            int fromIndex = 0;
            boolean replaced = false;
            // Only the run's first text element is read, and a run with no text element counts as
            // empty.
            String runText = run.getCTR().sizeOfTArray() > 0 ? run.getCTR().getTArray(0).getStringValue() : "";
            while (true) {
                // 从fromIndex开始搜索下一次“□”出现的位置
                beginIndex = runText.indexOf(ISpecificChars.CHARS_UNCHECKED,
                        fromIndex);
                if (beginIndex >= 0) {
                    // Example: with the offset at 0 and text holding marks at positions 0 and 3,
                    // the first mark asks item 0 and the second asks item 1. Only the items
                    // reported checked have their mark swapped.
                    if (checkItem.isItemChecked(currentCheckItemIndex
                            + replaceCount)) {
                        StringBuilder newRunText = new StringBuilder();
                        newRunText.append(runText.substring(0, beginIndex));
                        newRunText.append(ISpecificChars.CHARS_CHECKED);
                        // The single character at beginIndex is swapped, and the tail is appended
                        // only when something follows it.
                        if ((beginIndex + 1) < runText.length()) {
                            newRunText.append(runText.substring(beginIndex + 1));
                        }
                        runText = newRunText.toString();
                    }
                    // Searching resumes one past the mark found, so the same mark is never counted
                    // twice.
                    fromIndex = beginIndex + 1;
                    replaceCount++;
                    replaced = true;
                } else {
                    break;
                }
            }
            // A run is rewritten only when at least one mark was found. Its first text element is
            // removed and the new text is added through XWPFRunUtil.addText.
            if (replaced) {
                run.getCTR().removeT(0);
                XWPFRunUtil.addText(run, runText);
            }
        }
        return replaceCount;
    }
}
