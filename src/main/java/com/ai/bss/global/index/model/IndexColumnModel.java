package com.ai.bss.global.index.model;

/**
 * One column of an indexed record. A List value fills a multi-valued field.
 */
public class IndexColumnModel {

    private String key;

    private Object value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
