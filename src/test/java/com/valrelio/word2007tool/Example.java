/*
 * Fills a Word template with one parameter of each kind and writes the result: plain text under
 * "title", a two-option select under "gender", a check item under "checks" and a three-row table
 * under "items". WordTool reads the template from the first command-line path and writes the
 * report to the second.
 */
package com.valrelio.word2007tool;

import com.valrelio.word2007tool.biz.Parameters;
import com.valrelio.word2007tool.biz.TableParameter;
import com.valrelio.word2007tool.biz.TableParameters;
import com.valrelio.word2007tool.biz.WordTool;
import com.valrelio.word2007tool.biz.content.CheckItem;
import com.valrelio.word2007tool.biz.content.SelectString;
import com.valrelio.word2007tool.biz.content.Text;

import java.io.File;

/**
 * 示例：用每种参数各一个填写模板
 * 模板中可用的参数：${title}、${gender}(表格单元格中)、${checks}(表格单元格中)、${items}(一行一列的表格)
 */
public class Example {

    public static void main(String[] args) {
        Parameters parameters = new Parameters();
        parameters.addParameter("title", new Text("月度报告"));

        SelectString gender = new SelectString();
        gender.addOption("男", true);
        gender.addOption("女", false);
        parameters.addParameter("gender", gender);

        CheckItem checks = new CheckItem();
        // Box numbers count from 0, so this marks the first and third boxes after ${checks}, as
        // the check-item test shows.
        checks.addCheckItem(0);
        checks.addCheckItem(2);
        parameters.addParameter("checks", checks);

        TableParameters tableParameters = new TableParameters();
        tableParameters.addParameter("items", new TableParameter(new String[][] {
                { "序号", "名称" }, { "1", "钢笔" }, { "2", "纸" } }));

        // Two paths are required; with fewer arguments, args[0] or args[1] throws
        // ArrayIndexOutOfBoundsException before any file is read.
        new WordTool(parameters, tableParameters).generateWordReport(
                new File(args[0]), new File(args[1]));
    }
}
