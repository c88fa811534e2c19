/*
 * Fills a Word .docx template by replacing ${code} placeholders with values from Parameters, and
 * by expanding a one-row, one-cell table whose placeholder names a TableParameter into a full data
 * table with optional widths and row heights. generateWordReport drives the work: it loads the
 * template, walks header, body and footer paragraphs and tables, then writes the result. For
 * paragraph placeholders, the match offset in the paragraph text is mapped back onto the runs,
 * because one placeholder can span several runs. Table cells are scanned paragraph by paragraph,
 * and nested tables are handled by recursion.
 */
package com.valrelio.word2007tool.biz;

import com.valrelio.word2007tool.biz.content.IContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHeight;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;

/**
 * The doc field is reassigned on every generateWordReport call, so it holds the document from the
 * latest call; both lookup sources are fixed at construction.
 */
public class WordTool {
    private Logger log = Logger.getLogger(WordTool.class);



    private XWPFDocument doc = null;
    /**
     * Non-greedy, so "${a}${b}" yields "${a}" first rather than one match spanning both
     * placeholders.
     */
    private static final String TEMPLATE_CODE_REG_PATTERN = "\\$\\{(.*?)\\}";

    private Parameters parameters = null;
    private TableParameters tableParameters = null;


    /**
     * Either argument may be null: with null parameters no paragraph placeholder is replaced, and
     * with null tableParameters configureTable always returns false, so single-cell tables get the
     * ordinary text replacement.
     */
    public WordTool(Parameters parameters,
                    TableParameters tableParameters) {
        this.parameters = parameters;
        this.tableParameters = tableParameters;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public TableParameters getTableParameters() {
        return tableParameters;
    }

    /**
     * Replacement order is headers, body paragraphs, top-level body tables, then footers; tables
     * nested in cells are reached through replaceTableInCell's recursion.
     */
    public void generateWordReport(File templateFile, File savedReportFile) {
        List<XWPFHeader> headers = null;
        List<XWPFTable> tables = null;
        List<XWPFFooter> footers = null;
        List<XWPFParagraph> paragraphs = null;

        FileOutputStream fout = null;
        FileInputStream fin = null;
        try {
            // 打开word文档
            fin = new FileInputStream(templateFile);
            doc = new XWPFDocument(fin);

            // 替换文档中所有关键字，包括header, paragraph里的内容, table
            headers = doc.getHeaderList();
            for (XWPFHeader header : headers) {
                log.debug(">>found header");

                {
                    List<XWPFParagraph> paragraphsInHeader = header.getParagraphs();
                    for (XWPFParagraph paragraphInHeader : paragraphsInHeader) {
                        replaceParagraph(paragraphInHeader);
                    }

                    List<XWPFTable> tablesInHeader = header.getTables();
                    for (XWPFTable tableInHeader : tablesInHeader) {
                        replaceTable(tableInHeader);
                    }
                }

                log.debug(">>end header");
            }

            paragraphs = doc.getParagraphs();
            for (XWPFParagraph paragraph : paragraphs) {
                log.debug(">>found paragraph");
                replaceParagraph(paragraph);
                log.debug(">>end paragraph");
            }

            tables = doc.getTables();
            for (XWPFTable table : tables) {
                log.debug(">>found table");
                replaceTable(table);
                log.debug(">>end table");
            }

            footers = doc.getFooterList();
            for (XWPFFooter footer : footers) {
                log.debug(">>found footer");

                {
                    List<XWPFParagraph> paragraphsInFooter = footer.getParagraphs();
                    for (XWPFParagraph paragraphInFooter : paragraphsInFooter) {
                        replaceParagraph(paragraphInFooter);
                    }

                    List<XWPFTable> tablesInFooter = footer.getTables();
                    for (XWPFTable tableInFooter : tablesInFooter) {
                        replaceTable(tableInFooter);
                    }
                }

                log.debug(">>end footer");
            }

            // 把doc输出到输出流
            fout = new FileOutputStream(savedReportFile);
            doc.write(fout);
        } catch (IOException e) {
            // Load and write failures reach the caller unchecked; failures while closing are only
            // printed in the finally block.
            throw new UncheckedIOException(e);
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only when the cell's first placeholder names a known table code and the table
     * has been filled and sized; false tells the caller to treat the table as ordinary text.
     */
    private boolean configureTable(XWPFTable table,
                      XWPFTableCell tableCell) {
        List<XWPFParagraph> cellParagraphs = tableCell.getParagraphs();
        String firstCode = null;

        for (XWPFParagraph paragraph : cellParagraphs) {
            String paragraphText = paragraph.getText();
            Pattern pattern = Pattern.compile(TEMPLATE_CODE_REG_PATTERN);
            Matcher matcher = pattern.matcher(paragraphText);
            log.debug("match text [" + paragraphText + "]");
            // Only the first placeholder found across the cell's paragraphs is used; the search
            // stops at the first matching paragraph.
            if (matcher.find()) {
                String codePattern = matcher.group();
                firstCode = codePattern.substring(2, codePattern.length() - 1);
                break;
            }
        }

        if (firstCode != null) {
            String code = null;
            String paramString = null;
            // Example: "${sales:tw:80;cw:[20,30,50]}" gives code "sales" and paramString
            // "tw:80;cw:[20,30,50]". A colon at index 0 keeps the whole text as the code, and a
            // trailing colon leaves paramString null.
            int identifierSpIndex = firstCode.indexOf(':');
            if (identifierSpIndex > 0) {
                code = firstCode.substring(0, identifierSpIndex);

                if (identifierSpIndex < firstCode.length() - 1) {
                    paramString = firstCode.substring(identifierSpIndex + 1);
                }
            } else {
                code = firstCode;
            }

            int tableWidth = -1;
            int[] columnWidths = null;

            HashMap<String, String> parameterMap = new HashMap<String, String>();

            if (paramString != null) {
                String[] paramStrings = paramString.split(";");
                for (String param : paramStrings) {
                    String[] paramItem = param.split(":");
                    // Entries without exactly one colon, such as "tw" or "a:b:c", are dropped
                    // silently.
                    if (paramItem.length == 2) {
                        parameterMap.put(paramItem[0], paramItem[1]);
                    }
                }
            }

            // get table width
            if (parameterMap.containsKey("tw")) {
                try {
                    // A non-numeric tw leaves tableWidth at -1, which later means "take the width
                    // from the TableParameter".
                    tableWidth = Integer.parseInt(parameterMap.get("tw"));
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }

            // get column width
            if (parameterMap.containsKey("cw")) {
                String colw = parameterMap.get("cw");
                // cw must be bracketed, or columnWidths stays null and falls back to the
                // TableParameter; "[]" yields an empty array, which disables both the fallback and
                // all column widths. Non-numeric entries stay -1 and are skipped when widths are
                // applied.
                if (colw.startsWith("[") && colw.endsWith("]")) {
                    if (colw.length() > 2) {
                        String[] cws = colw.substring(1, colw.length() - 1).split(",");
                        columnWidths = new int[cws.length];

                        for (int i = 0; i < cws.length; i++) {
                            columnWidths[i] = -1;
                            try {
                                columnWidths[i] = Integer.parseInt(cws[i]);
                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                            }
                        }

                    } else {
                        columnWidths = new int[0];
                    }
                }
            }

            if (tableParameters != null && tableParameters.hasCode(code)) {
                TableParameter tParameter = tableParameters.getValue(code);

                // Widths from the placeholder take precedence over the TableParameter; only
                // missing or unparsable ones fall back.
                if (tableWidth < 0) {
                    tableWidth = tParameter.getTableWidth();
                }

                if (columnWidths == null) {
                    columnWidths = new int[tParameter.getColCount()];
                    for (int i = 0; i < tParameter.getColCount(); i++) {
                        columnWidths[i] = tParameter.getColumn(i).getWidth();
                    }
                }

                // fill in table cells with the parameter values
                String[][] values = tParameter.getValues();
                int rowCount = values.length;
                if (rowCount > 0) {
                    // The column count comes from the first value row, so every later row must
                    // have at least that many values.
                    int colCount = values[0].length;

                    // 插入数据
                    for (int i = 0; i < rowCount; i++) {
                        XWPFTableRow row = null;
                        XWPFTableCell cell = null;
                        // Row 0 reuses the template row that holds the placeholder; all later rows
                        // are appended.
                        if (i > 0) {
                            row = table.createRow();
                        } else {
                            row = table.getRow(i);
                        }

                        for (int j = 0; j < colCount; j++) {
                            // Row 0 starts with one cell, so columns 1..n-1 are created here. This
                            // must happen before row 1 exists, because POI's createRow sizes new
                            // rows from the first row's cell count, which is what lets getCell(j)
                            // succeed on appended rows.
                            if (i == 0 && j > 0) {
                                cell = row.createCell();
                            } else {
                                cell = row.getCell(j);
                            }
                            
                            // Every existing paragraph, including the one holding the placeholder,
                            // is removed before setText adds the value.
                            int length = cell.getParagraphs().size();
                            for (int k=0; k<length; k++) {
                            	cell.removeParagraph(0);
                            }

                            cell.setText(values[i][j]);
                        }
                    }
                }

                // 设置表的宽度
                if (tableWidth > 0) {
                    setTableWidthByPCT(table, tableWidth);
                }

                // 设置列宽度
                int tableRowCount = table.getRows().size();
                // Column widths go only on the first row's cells, skipping non-positive entries
                // and indexes beyond that row's cells. Heights are looked up by table row index.
                for (int i = 0; i < tableRowCount; i++) {
                    XWPFTableRow row = table.getRows().get(i);

                    if (i == 0) {
                        for (int j = 0; j < columnWidths.length; j++) {
                        	if (j < row.getTableCells().size() && columnWidths[j] > 0) {
                        		// 设置列宽度
                                setTableCellWidthByPCT(row, j, columnWidths[j]);
                        	}
                        }
                       
                    }


                    // 设置行高度
                    int rowHeight = tParameter.getRow(i).getHeight();
                    if (rowHeight > 0) {
                        setTableRowHeight(table, i, rowHeight);
                    }

                }

                return true;
            }
        }
        return false;
    }

    /**
     * OOXML pct widths are in fiftieths of a percent, so width 30 becomes 1500, meaning 30% of the
     * available width.
     */
    private void setTableCellWidthByPCT(XWPFTableRow row, int cellIndex, int width) {

        //get table cell
        XWPFTableCell cell = row.getCell(cellIndex);

        // The cell properties and width element are created when absent, so cells made by
        // createCell can be sized too.
        CTTcPr tcpr =  cell.getCTTc().isSetTcPr() ? cell.getCTTc().getTcPr() : cell.getCTTc().addNewTcPr();
        CTTblWidth cellw = tcpr.isSetTcW() ? tcpr.getTcW() : tcpr.addNewTcW();
        cellw.setType(STTblWidth.PCT);
        cellw.setW(BigInteger.valueOf(width * 50));

    }

    private void setTableWidthByPCT(XWPFTable table, int width) {

        // Same fiftieths-of-a-percent unit as the cell width: width 80 becomes 4000, which is 80%.
        CTTblPr tblPr = table.getCTTbl().getTblPr();
        tblPr.getTblW().setType(STTblWidth.PCT);
        tblPr.getTblW().setW(BigInteger.valueOf(width * 50));

    }

    private void setTableRowHeight(XWPFTable table, int rowIndex, int height) {
        XWPFTableRow row = table.getRows().get(rowIndex);

        CTTrPr trPr = row.getCtRow().isSetTrPr() ? row.getCtRow().getTrPr() : row.getCtRow().addNewTrPr();
        // The first existing height element is reused, otherwise one is added; the value is in
        // twentieths of a point, so 400 gives a 20 pt row.
        CTHeight ht = trPr.sizeOfTrHeightArray() > 0 ? trPr.getTrHeightArray(0) : trPr.addNewTrHeight();
        ht.setVal(BigInteger.valueOf(height));
    }

    private void replaceTable(XWPFTable table) {
        // A top-level table has no enclosing cell.
        replaceTableInCell(null, table);
    }

    private void replaceTableInCell(XWPFTableCell currentCell,
                                    XWPFTable table) {
        List<XWPFTableRow> rows = table.getRows();
        List<XWPFTableCell> cells = null;

        // 判断是否是要动态填充表格
        if (rows.size() == 1) {
            cells = rows.get(0).getTableCells();
            if (cells.size() == 1) {
                XWPFTableCell cell = cells.get(0);
                // When configured, the cell text has been overwritten, so the placeholder scan
                // below is skipped.
                if (configureTable(table, cell)) {
                    return;
                }
            }
        }

        for (XWPFTableRow row : rows) {
            log.debug("**found row");
            cells = row.getTableCells();
            for (XWPFTableCell cell : cells) {
                log.debug("++found cell");

                List<XWPFParagraph> paragraphsInCell = cell.getParagraphs();

                boolean replaceFlag = true;
                // A replacement can change the paragraph's runs, so scanning restarts from the
                // first paragraph. The loop ends after a full pass with no known-code replacement;
                // unknown-code replacements return 0 and do not trigger a rescan.
                while (replaceFlag) {
                    // rescan from the first paragraph after every replacement
                    replaceFlag = false;
                    for (int i = 0; i < paragraphsInCell.size(); i++) {
                        XWPFParagraph paragraphInCell = paragraphsInCell.get(i);
                        String paragraphText = paragraphInCell.getText();
                        log.debug("--found paragraph, text is:[" + paragraphText + "]");

                        int replaceCount = replaceParagraphInCell(cell, paragraphInCell);

                        log.debug("--end paragraph");

                        if (replaceCount > 0) {
                            replaceFlag = true;
                            break;
                        }
                    }
                }

                List<XWPFTable> tablesInCell = cell.getTables();
                // Nested tables go through the same dynamic-table check, so a one-cell table
                // inside a cell can also expand.
                for (XWPFTable tableInCell : tablesInCell) {
                    replaceTableInCell(cell, tableInCell);
                }

                log.debug("++end cell");
            }
            log.debug("**end row");
        }
    }

    private int replaceParagraph(XWPFParagraph paragraph) {
        return replaceParagraphInCell(null, paragraph);
    }

    /**
     * Returns how many known codes were replaced; placeholders with unknown codes are processed
     * but not counted. With null parameters, the loop only scans and returns 0.
     */
    private int replaceParagraphInCell(XWPFTableCell currentCell,
                                       XWPFParagraph paragraph) {
        String paragraphText = paragraph.getText();
        Pattern pattern = Pattern.compile(TEMPLATE_CODE_REG_PATTERN);
        Matcher matcher = pattern.matcher(paragraphText);
        log.debug("match text [" + paragraphText + "]");

        int count = 0;
        // Example: in "Dear ${name}," the match starts at 5 with length 7, and the code is "name".
        while (matcher.find()) {
            int startIndex = matcher.start();
            String codePattern = matcher.group();

            String code = codePattern.substring(2, codePattern.length() - 1);

            if (parameters != null && parameters.hasCode(code)) {
                IContent content = parameters.getValue(code);

                replacePatternInParagraph(currentCell, paragraph, startIndex, codePattern.length(), content);

                count++;
                // The paragraph text changed, so it is re-read and matched from the start, because
                // later offsets have shifted.
                paragraphText = paragraph.getText();
                matcher = pattern.matcher(paragraphText);
                log.debug("match text [" + paragraphText + "]");
            } else if (parameters != null && !parameters.hasCode(code)) {

                replacePatternInParagraph(currentCell, paragraph, startIndex, codePattern.length(), null);

                paragraphText = paragraph.getText();
                matcher = pattern.matcher(paragraphText);
                log.debug("match text [" + paragraphText + "]");
            }
        }

        return count;
    }

    /**
     * Turns a character span of the paragraph text into the pieces of runs it covers, then hands
     * them with the cell to ReplacedUnit. Offsets are counted over each run's toString text, so
     * they line up with startIndex only while those texts, joined in order, equal the paragraph
     * text.
     */
    private void replacePatternInParagraph(XWPFTableCell currentCell,
                                           XWPFParagraph paragraph,
                                           int startIndex,
                                           int length,                                           
                                           IContent replaceContent) {
        boolean isStartIndexFound = false;
        boolean isEndIndexFound = false;

        // After each run is added, currentIndex holds the paragraph offset of that run's last
        // character; it starts at -1 so the first run of length n ends at n-1.
        int currentIndex = -1;
        int foundLength = 0;

        List<XWPFRun> runsInHead = new ArrayList<XWPFRun>();
        List<XWPFRun> runsInTail = new ArrayList<XWPFRun>();

        List<ReplacedRun> replacedRuns = new ArrayList<ReplacedRun>();

        List<XWPFRun> runsInParagraph = paragraph.getRuns();
        for (XWPFRun currentRun : runsInParagraph) {
            String currentRunText = currentRun.toString();
            int currentRunTextLength = currentRunText.length();
            currentIndex += currentRunTextLength;

            // Example: runs "ab", "c${x", "}d" and placeholder "${x}" at start 3, length 4. "ab"
            // ends at 1 and goes to the head. "c${x" ends at 5, giving an in-run start of
            // 4-(5-3)-1 = 1 and an end of 4, past its last index 3, so it becomes the first piece
            // and foundLength becomes 3.
            if (startIndex <= currentIndex && !isStartIndexFound && !isEndIndexFound) {
                int startIndexInCurrentRun = currentRunTextLength - (currentIndex - startIndex) - 1;
                int lastIndexInCurrentRun = startIndexInCurrentRun + length - 1;

                if (lastIndexInCurrentRun > currentRunTextLength - 1) {
                    ReplacedRun firstReplacedRun = ReplacedRun.getFirstReplacedRun(currentRun, startIndexInCurrentRun);
                    replacedRuns.add(firstReplacedRun);

                    foundLength += currentIndex - startIndex + 1;
                    isStartIndexFound = true;
                } else {
                    // start and end in the same run
                    ReplacedRun insideReplacedRun = ReplacedRun.getInsideReplacedRun(
                            currentRun, 
                            startIndexInCurrentRun, 
                            lastIndexInCurrentRun);
                    replacedRuns.add(insideReplacedRun);

                    break;
                }
            } else if (startIndex <= currentIndex && isStartIndexFound && !isEndIndexFound) {
                // Continuing the example, "}d" gives 4-3-1 = 0, which fits within the run, so it
                // becomes the last piece ending at index 0 and the scan stops.
                int lastIndexInCurrentRun = length - foundLength - 1;

                if (lastIndexInCurrentRun > currentRunTextLength - 1) {
                    // A run lying wholly inside the span is taken entirely, and its full length is
                    // added to foundLength.
                    ReplacedRun includeReplacedRun = ReplacedRun.getIncludedReplacedRun(currentRun);
                    replacedRuns.add(includeReplacedRun);

                    foundLength += currentRunTextLength;
                } else {
                    ReplacedRun lastReplacedRun = ReplacedRun.getLastReplacedRun(currentRun, lastIndexInCurrentRun);
                    replacedRuns.add(lastReplacedRun);

                    isEndIndexFound = true;
                    break;
                }
            } else if (startIndex > currentIndex && !isStartIndexFound && !isEndIndexFound) {
                runsInHead.add(currentRun);
            } else if (startIndex <= currentIndex && isStartIndexFound && isEndIndexFound) {
                runsInTail.add(currentRun);
            }
        }

        // The collected pieces run from the first to the last run touched, in paragraph order.
        ReplacedUnit replacedUnit = new ReplacedUnit(currentCell, replacedRuns);
        replacedUnit.replace(replaceContent);
    }
}
