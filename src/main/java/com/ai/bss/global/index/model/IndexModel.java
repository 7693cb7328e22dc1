/*
 * Holds one record to write to a global index: the index (the Solr collection) it goes to, its
 * columns, the column whose value becomes the document id, and the action that an update applies
 * to list columns.
 */
package com.ai.bss.global.index.model;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;

import java.util.List;

/**
 * One record to index: its columns, the index it goes to and the column that gives its id.
 */
public class IndexModel {

    private String indexName;

    /**
     * The value of this column becomes the document id, and update finds the record to merge by
     * it; a model without this column gets a generated id, as the repository tests show.
     */
    private String uniqueColumnName;

    private List<IndexColumnModel> indexColumnModelList;

    private CRUDAction action;

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getUniqueColumnName() {
        return uniqueColumnName;
    }

    public void setUniqueColumnName(String uniqueColumnName) {
        this.uniqueColumnName = uniqueColumnName;
    }

    public List<IndexColumnModel> getIndexColumnModelList() {
        return indexColumnModelList;
    }

    public void setIndexColumnModelList(List<IndexColumnModel> indexColumnModelList) {
        this.indexColumnModelList = indexColumnModelList;
    }

    public CRUDAction getAction() {
        return action;
    }

    public void setAction(CRUDAction action) {
        this.action = action;
    }
}
