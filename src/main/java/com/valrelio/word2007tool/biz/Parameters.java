package com.valrelio.word2007tool.biz;

import com.valrelio.word2007tool.biz.content.IContent;

import java.util.HashMap;

/**
 * 表示一套参数
 */
public class Parameters {

    /**
     * Codes are case-sensitive map keys. A later value under the same code replaces the earlier
     * one.
     */
    private HashMap<String, IContent> paramMap = null;

    public Parameters() {
        paramMap = new HashMap<String, IContent>();
    }

    /**
     * 加入一个参数
     * 
     * @param code 参数标志
     * @param value 参数值，必须是实现了IContent接口的类的一个实例
     */
    public void addParameter(String code, IContent value) {
        paramMap.put(code, value);
    }

    /**
     * 
     * 得到一个指定标志的参数值
     * 
     * @param code 参数标志
     * @return 参数
     */
    public IContent getValue(String code) {
        // Gives null both for an unknown code and for a code stored with a null value. Use hasCode
        // to tell them apart.
        return paramMap.get(code);
    }

    /**
     * 
     * 判断是否包含一个指定标志的参数
     * 
     * @param code 参数标志
     * @return 是否有值
     */
    public boolean hasCode(String code) {
        return paramMap.containsKey(code);
    }

}
