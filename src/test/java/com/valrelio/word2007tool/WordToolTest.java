/*
 * Tests WordTool end to end. Each test builds a template in memory with Apache POI and registers
 * values in the shared parameters and tableParameters fields. It then calls fill, which saves the
 * template to a temporary file, runs generateWordReport and parses the report back. The assertions
 * then read paragraphs, tables and widths from that report, so each test checks the written Word
 * file, not the in-memory objects.
 */
package com.valrelio.word2007tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valrelio.word2007tool.biz.Parameters;
import com.valrelio.word2007tool.biz.TableParameter;
import com.valrelio.word2007tool.biz.TableParameters;
import com.valrelio.word2007tool.biz.WordTool;
import com.valrelio.word2007tool.biz.content.CheckItem;
import com.valrelio.word2007tool.biz.content.SelectString;
import com.valrelio.word2007tool.biz.content.Text;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.wp.usermodel.HeaderFooterType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.impl.xb.xmlschema.SpaceAttribute;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;

/**
 * WordTool 测试：在代码中生成模板，填写后读回报告检查
 */
public class WordToolTest {

    /**
     * Gives each test fresh files, which JUnit deletes after the test, so reports never leak
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test method, so these start empty every time. Each
     * test adds to them before calling fill, because WordTool receives them there.
     */
    private Parameters parameters = new Parameters();
    private TableParameters tableParameters = new TableParameters();

    /** 保存模板，生成报告并读回 */
    private XWPFDocument fill(XWPFDocument template) throws IOException {
        File templateFile = folder.newFile();
        File reportFile = folder.newFile();
        // The template must be fully written and its stream closed before WordTool opens the file,
        // or the report would be built from a partial file.
        FileOutputStream out = new FileOutputStream(templateFile);
        template.write(out);
        out.close();
        new WordTool(parameters, tableParameters).generateWordReport(templateFile, reportFile);
        return new XWPFDocument(new FileInputStream(reportFile));
    }

    /** 一行两列的表格，第二个单元格写入各段落文字 */
    private static void addTwoCellTable(XWPFDocument doc, String... paragraphs) {
        // Two columns keep the cell out of the one-row, one-column shape that WordTool checks for
        // table parameters. The third test shows such a table still goes through ordinary
        // replacement when its code is not a table parameter.
        XWPFTableCell cell = doc.createTable(1, 2).getRow(0).getCell(1);
        // The first string fills the cell's existing paragraph; each later string gets its own new
        // paragraph with a single run.
        cell.setText(paragraphs[0]);
        for (int i = 1; i < paragraphs.length; i++) {
            cell.addParagraph().createRun().setText(paragraphs[i]);
        }
    }

    /**
     * One entry per paragraph keeps paragraph boundaries visible. The list's toString joins the
     * entries with ", ", which is the form the expected strings use.
     */
    private static List<String> texts(XWPFTableCell cell) {
        List<String> texts = new ArrayList<String>();
        for (XWPFParagraph paragraph : cell.getParagraphs()) {
            texts.add(paragraph.getText());
        }
        return texts;
    }

    /**
     * Checks that the width is stored as a percentage, then returns the raw number as text for
     * comparison.
     */
    private static String width(CTTblWidth width) {
        assertEquals(STTblWidth.PCT, width.getType());
        return String.valueOf(width.getW());
    }

    @Test
    public void textCodesInBodyHeaderFooterAndCellAreReplaced() throws IOException {
        XWPFDocument doc = new XWPFDocument();
        XWPFParagraph split = doc.createParagraph();
        // Splits "${name}" across three runs, so the code is only found if runs are joined before
        // matching.
        split.createRun().setText("Dear ${na");
        split.createRun().setText("m");
        split.createRun().setText("e} !");
        doc.createParagraph().createRun().setText("${a} and ${b}, ${missing}.");
        doc.createHeader(HeaderFooterType.DEFAULT).createParagraph().createRun().setText("H ${h}");
        doc.createFooter(HeaderFooterType.DEFAULT).createParagraph().createRun().setText("F ${f}");
        addTwoCellTable(doc, "${c}");
        for (String code : new String[] { "name", "a", "b", "h", "f", "c" }) {
            parameters.addParameter(code, new Text(code.toUpperCase()));
        }

        XWPFDocument report = fill(doc);

        assertEquals("Dear NAME !", report.getParagraphs().get(0).getText());
        // 首尾空格须保留，否则Word显示时丢掉
        assertEquals(SpaceAttribute.Space.PRESERVE,
                report.getParagraphs().get(0).getRuns().get(2).getCTR().getTArray(0).getSpace());
        // No parameter is registered for ${missing}, and it is replaced by empty text, giving "A
        // and B, .".
        assertEquals("A and B, .", report.getParagraphs().get(1).getText());
        // trim ignores whitespace around the header text, so only the replaced content is
        // compared.
        assertEquals("H H", report.getHeaderList().get(0).getText().trim());
        assertEquals("F F", report.getFooterList().get(0).getText().trim());
        assertEquals("C", report.getTables().get(0).getRow(0).getCell(1).getText());
    }

    @Test
    public void dynamicTableGrowsToParameterRowsAndWidths() throws IOException {
        XWPFDocument doc = new XWPFDocument();
        XWPFTableCell template = doc.createTable().getRow(0).getCell(0);
        // The code carries options after the name: tw is the table width and cw lists the column
        // widths, all in percent.
        template.setText("${items:tw:80;cw:[30,70]}");
        // 与Word生成的模板一样，单元格已有宽度属性
        template.getCTTc().addNewTcPr().addNewTcW().setW(BigInteger.valueOf(9000));
        // The null middle row is left out, so three input rows become two table rows.
        TableParameter items = new TableParameter(new String[][] {
                { "No", "Name" }, null, { "1", "Pen" } });
        // Set on parameter row 1, the null row; the last assertion expects 400 on report row 1,
        // the "1/Pen" row.
        items.getRow(1).setHeight(400);
        tableParameters.addParameter("items", items);

        XWPFTable table = fill(doc).getTables().get(0);

        assertEquals(2, table.getNumberOfRows());
        assertEquals("No", table.getRow(0).getCell(0).getText());
        assertEquals("Name", table.getRow(0).getCell(1).getText());
        assertEquals("1", table.getRow(1).getCell(0).getText());
        assertEquals("Pen", table.getRow(1).getCell(1).getText());
        // Percentage widths are stored in fiftieths of a percent: tw 80 gives 80*50 = 4000, and cw
        // 30 and 70 give 1500 and 3500.
        assertEquals("4000", width(table.getCTTbl().getTblPr().getTblW()));
        assertEquals("1500", width(table.getRow(0).getCell(0).getCTTc().getTcPr().getTcW()));
        assertEquals("3500", width(table.getRow(0).getCell(1).getCTTc().getTcPr().getTcW()));
        assertEquals(400, table.getRow(1).getHeight());
    }

    @Test
    public void selectStringWritesOneParagraphPerOption() throws IOException {
        XWPFDocument doc = new XWPFDocument();
        addTwoCellTable(doc, "${sel}");
        SelectString select = new SelectString();
        select.addOption("A", false);
        select.addOption("B", true);
        select.addOption("C", false);
        parameters.addParameter("sel", select);

        XWPFTableCell cell = fill(doc).getTables().get(0).getRow(0).getCell(1);

        // Each option becomes its own paragraph, with ■ when selected and □ otherwise. The
        // trailing empty entry is a fourth paragraph left empty after the options.
        assertEquals("[□ A, ■ B, □ C, ]", texts(cell).toString());
    }

    @Test
    public void checkItemFillsNumberedBoxesAcrossParagraphs() throws IOException {
        XWPFDocument doc = new XWPFDocument();
        // The boxes are numbered across paragraphs from 0: "□ a" is 0, "□ b" is 1, "□ c" is 2 and
        // "□ d" is 3; the ${chk} code itself disappears.
        addTwoCellTable(doc, "${chk}□ a □ b", "□ c");
        // 无文字的run（制表符）
        XWPFParagraph tabbed = doc.getTables().get(0).getRow(0).getCell(1).getParagraphs().get(1);
        // A run holding only a tab has no text, so box counting must pass over it; the tab still
        // shows as "\t" in the expected text.
        tabbed.createRun().addTab();
        tabbed.createRun().setText("□ d");
        CheckItem check = new CheckItem();
        check.addCheckItem(0);
        check.addCheckItem(2);
        parameters.addParameter("chk", check);

        XWPFTableCell cell = fill(doc).getTables().get(0).getRow(0).getCell(1);

        // Boxes 0 and 2 ("a" and "c") become ■, while boxes 1 and 3 stay □.
        assertEquals("[■ a □ b, ■ c\t□ d]", texts(cell).toString());
    }

    @Test
    public void tableWidthsAndRowsFollowParameterRules() throws IOException {
        XWPFDocument doc = new XWPFDocument();
        doc.createTable().getRow(0).getCell(0).setText("${plain}");
        doc.createTable().getRow(0).getCell(0).setText("${bad:cw:[x,70]}");
        doc.createTable().getRow(0).getCell(0).setText("Note: ${note}");
        // 第一行为空：其余行保留；宽度取自参数
        TableParameter plain = new TableParameter(new String[][] { null, { "1", "Pen" } });
        // With no tw or cw in ${plain}, widths come from the parameter: 60*50 = 3000 for the table
        // and 40*50 = 2000 for column 1. Column 0 has no width, so its cell gets no properties.
        plain.setTableWidth(60);
        plain.getColumn(1).setWidth(40);
        tableParameters.addParameter("plain", plain);
        tableParameters.addParameter("bad", new TableParameter(new String[][] { { "x", "y" } }));
        parameters.addParameter("note", new Text("N"));

        List<XWPFTable> tables = fill(doc).getTables();

        XWPFTableRow row = tables.get(0).getRow(0);
        assertEquals(1, tables.get(0).getNumberOfRows());
        assertEquals("1|Pen", row.getCell(0).getText() + "|" + row.getCell(1).getText());
        // With the null first row dropped, only the "1/Pen" row remains.
        assertEquals("3000", width(tables.get(0).getCTTbl().getTblPr().getTblW()));
        assertNull(row.getCell(0).getCTTc().getTcPr());
        assertEquals("2000", width(row.getCell(1).getCTTc().getTcPr().getTcW()));

        row = tables.get(1).getRow(0);
        assertEquals("x|y", row.getCell(0).getText() + "|" + row.getCell(1).getText());
        assertNull(row.getCell(0).getCTTc().getTcPr());
        // "x" cannot be read as a width, so column 0 gets no cell properties, while 70 still gives
        // 70*50 = 3500 for column 1.
        assertEquals("3500", width(row.getCell(1).getCTTc().getTcPr().getTcW()));

        // 代码不是表格参数的一行一列表格：按普通参数替换
        assertEquals(1, tables.get(2).getRow(0).getTableCells().size());
        assertEquals("Note: N", tables.get(2).getText().trim());
    }

    /**
     * The template path does not exist, and the read failure reaches the caller as
     * UncheckedIOException instead of a checked exception.
     */
    @Test(expected = UncheckedIOException.class)
    public void unreadableTemplateFailsTheCall() {
        new WordTool(parameters, tableParameters).generateWordReport(
                new File(folder.getRoot(), "missing.docx"), new File(folder.getRoot(), "report.docx"));
    }
}
