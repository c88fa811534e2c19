/*
 * Maps codes to TableParameter values in a HashMap. Adding an existing code replaces its earlier
 * value, and getValue returns null for an unknown code.
 */
package com.valrelio.word2007tool.biz;

import java.util.HashMap;

/**
 * 描述表格参数对象
 *
 */
public class TableParameters {
    
    private HashMap<String, TableParameter> paramMap = null;
    
    public TableParameters(){
        this.paramMap = new HashMap<String, TableParameter>();
    }
    
    public void addParameter(String code, TableParameter value) {
        this.paramMap.put(code, value);
    }

    public TableParameter getValue(String code) {
        return this.paramMap.get(code);
    }

    public boolean hasCode(String code) {
        return this.paramMap.containsKey(code);
    }

}
