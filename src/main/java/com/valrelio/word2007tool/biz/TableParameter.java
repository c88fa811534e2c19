/*
 * Holds the cell strings of a table value, indexed by row and then column, together with one Row
 * entry per row and one Column entry per column. Each Row and Column starts at -1 until a size is
 * set, and an optional table width is kept alongside. The constructor first drops null rows, then
 * sizes the Row and Column lists from the cleaned array. The column count is taken from the first
 * remaining row.
 */
package com.valrelio.word2007tool.biz;

import java.util.ArrayList;

public class TableParameter {

    public static class Column {

        /**
         * -1 stands for no width set.
         */
        private int width = -1;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

    }

    public static class Row {

        /**
         * -1 stands for no height set.
         */
        private int height = -1;

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

    }

    /**
     * 主参数 格式：[row][column]
     */
    private String[][] values = null;

    /**
     * 基于主数组的定制列
     */
    private ArrayList<Column> columns = null;

    /**
     * 基于主数组的定制行
     */
    private ArrayList<Row> rows = null;

    /**
     * 表格宽度
     */
    private int tableWidth = -1;

    public TableParameter(String[][] values) {
        this.values = this.removeNullRow(values);
        // A null array leaves rows and columns null, and the count getters then return 0. An empty
        // array gives two empty lists.
        if (values != null) {
            this.rows = new ArrayList<Row>();
            this.columns = new ArrayList<Column>();
            int rowNumber = 0;
            for (String[] row : this.values) {
                rows.add(new Row());
                // Columns come from the first row alone, so later rows are assumed to be at least
                // that wide.
                if (rowNumber == 0) {
                    for (String cell : row) {
                        columns.add(new Column());
                    }
                }
                rowNumber++;
            }
        }
    }
    
    // 去掉参数中的空行
    private String[][] removeNullRow(String[][] values) {
        // Null or empty input is returned unchanged.
        if (values == null || values.length == 0) {
            return values;
        }
        ArrayList<String[]> nonNullRows = new ArrayList<String[]>();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                nonNullRows.add(values[i]);
            }
        }
        // Every output row takes the length of the first non-null row, so extra cells in longer
        // rows are left out. Example: {a,b}, null, {c,d,e} becomes {a,b},{c,d}.
        String[][] targValues = new String[nonNullRows.size()][nonNullRows.get(0).length];
        for (int i = 0; i < nonNullRows.size(); i++) {
            String[] rowvalue = nonNullRows.get(i);
            for (int j = 0; j < nonNullRows.get(0).length; j++) {
                targValues[i][j] = rowvalue[j];
            }
        }

        return targValues;
    }

    public int getRowCount() {
        return this.rows == null ? 0 : this.rows.size();
    }

    public int getColCount() {
        return this.columns == null ? 0 : this.columns.size();
    }

    public Row getRow(int index) {
        return this.rows.get(index);
    }

    public Column getColumn(int index) {
        return this.columns.get(index);
    }

    public String[][] getValues() {
        return this.values;
    }

    public int getTableWidth() {
        return this.tableWidth;
    }

    public void setTableWidth(int tableWidth) {
        this.tableWidth = tableWidth;
    }

}
