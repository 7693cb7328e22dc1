/*
 * Collects what one Solr query needs; a caller fills it in and the repository's query builders
 * read it. The group builder uses the returned field both as the only fetched field and as the
 * group field, and the group helpers page through the fetched groups in memory using currentPage
 * and pageSize.
 */
package com.ai.bss.global.index.model;

import java.util.Map;

/**
 * A Solr query of one collection: the q parameter, filter queries (field to value), paging from
 * page 1, the returned field and an optional sort.
 */
public class SolrConditions {

    private String collectionName;

    /**
     * The q string; when it is null the group query searches *:*.
     */
    private String parameter;

    /**
     * Pages start at 1. For group queries the page is cut from the fetched groups in memory, so
     * page 3 of size 10 takes groups 20 to 29 and a page past the end is empty.
     */
    private Integer currentPage;

    private Integer pageSize;

    /**
     * In group queries this is both the field list and group.field, and every returned id is read
     * from it.
     */
    private String returnFieldName;

    private String sortField;

    private String order;

    private Map<String, String> filterParameter;

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public String getReturnFieldName() {
        return returnFieldName;
    }

    public void setReturnFieldName(String returnFieldName) {
        this.returnFieldName = returnFieldName;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public Map<String, String> getFilterParameter() {
        return filterParameter;
    }

    public void setFilterParameter(Map<String, String> filterParameter) {
        this.filterParameter = filterParameter;
    }
}
