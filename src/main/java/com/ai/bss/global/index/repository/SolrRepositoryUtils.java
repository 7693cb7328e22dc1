/*
 * Turns grouped Solr query responses into one page of results. buildGroupSolrQuery asks for groups
 * on the return field starting at row 0, so paging is done here in memory. Each extractor skips
 * (currentPage - 1) * pageSize groups and takes up to pageSize more, reading group values, every
 * document, or the first document's field values. wrapShardIdQueryResults packs such a page with
 * record and page counts. getDisstinctFieldName reads a class's GlobalIndex annotation to find an
 * index's unique column name.
 */
package com.ai.bss.global.index.repository;

import com.ai.bss.global.index.annotations.GlobalIndex;
import com.ai.bss.global.index.annotations.Index;
import com.ai.bss.global.index.model.ShardIdQueryResults;
import com.ai.bss.global.index.model.SolrConditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.Group;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.springframework.util.CollectionUtils;

public class SolrRepositoryUtils {

    public static List<String> getGroupSearchResult(SolrConditions queryCondition, List<Group> groups) {
        List<String> resultList = new ArrayList<String>();
        if (!CollectionUtils.isEmpty(groups)) {
            int size = groups.size();
            // currentPage counts from 1: page 3 with pageSize 10 gives start 20, so out of 25
            // groups the indexes 20 to 24 are returned.
            int start = ((queryCondition.getCurrentPage() - 1) * queryCondition.getPageSize());
            // A start at or past the group count yields an empty list.
            if (size > start) {
                for (int i = 0; i < queryCondition.getPageSize(); i++) {
                    int groupIndex = start + i;
                    // Stops short on the last page when fewer than pageSize groups remain.
                    if (size > groupIndex) {
                        Group group = groups.get(groupIndex);
                        resultList.add(group.getGroupValue());
                    }
                }
            }
        }
        return resultList;
    }

    public static List<SolrDocument> getGroupResult(SolrConditions queryCondition, List<Group> groups) {
        List<SolrDocument> resultList = new ArrayList<SolrDocument>();
        if (!CollectionUtils.isEmpty(groups)) {
            int size = groups.size();
            int start = ((queryCondition.getCurrentPage() - 1) * queryCondition.getPageSize());
            if (size > start) {
                for (int i = 0; i < queryCondition.getPageSize(); i++) {
                    int groupIndex = start + i;
                    if (size > groupIndex) {
                        Group group = groups.get(groupIndex);
                        // Collects every document the response holds for the group, not just the
                        // first.
                        SolrDocumentList list = group.getResult();
                        Iterator<SolrDocument> it = list.iterator();
                        while (it.hasNext()) {
                            resultList.add(it.next());
                        }
                    }
                }
            }
        }
        return resultList;
    }

    public static ShardIdQueryResults wrapShardIdQueryResults(SolrConditions queryCondition, List<Group> groups) {
        ShardIdQueryResults shardIdQueryResults = new ShardIdQueryResults();
        if (CollectionUtils.isEmpty(groups)) {
            // A null or empty list becomes an empty one, so the counts below come out as 0.
            groups = new ArrayList<Group>();
        }
        List<String> resultList = getSingleGroupSearchResult(queryCondition, groups);
        shardIdQueryResults.setShardIds(resultList);
        // recordCount counts groups, that is, distinct return-field values, not matching
        // documents.
        shardIdQueryResults.setRecordCount(groups.size());
        // Ceiling division: 25 groups with pageSize 10 give (25 + 9) / 10 = 3 pages. pageSize must
        // be nonzero or this throws ArithmeticException.
        shardIdQueryResults.setPageCount((groups.size() + queryCondition.getPageSize() - 1) / queryCondition.getPageSize());
        shardIdQueryResults.setStatus(0);
        shardIdQueryResults.setCurrentPage(queryCondition.getCurrentPage());
        return shardIdQueryResults;
    }

    public static SolrQuery buildGroupSolrQuery(SolrConditions queryCondition, int querySize) {
        SolrQuery solrQuery = new SolrQuery();
        if (StringUtils.isNotEmpty(queryCondition.getParameter())) {
            solrQuery.setQuery(queryCondition.getParameter());
        } else {
            // A null or empty parameter matches all documents.
            solrQuery.setQuery("*:*");
        }
        solrQuery.setFields(queryCondition.getReturnFieldName());
        solrQuery.setStart(0);
        // With grouping on, rows bounds the number of groups returned, so querySize caps how many
        // groups can be paged through.
        solrQuery.setRows(querySize);
        solrQuery.setParam("group", true);
        // Grouping on the same single field that is returned makes each group one distinct value
        // of it.
        solrQuery.setParam("group.field", queryCondition.getReturnFieldName());
        return solrQuery;
    }

    private static List<String> getSingleGroupSearchResult(SolrConditions queryCondition, List<Group> groups) {
        List<String> resultList = new ArrayList<String>();
        String returnField = queryCondition.getReturnFieldName();
        if (!CollectionUtils.isEmpty(groups)) {
            int size = groups.size();
            int start = ((queryCondition.getCurrentPage() - 1) * queryCondition.getPageSize());
            if (size > start) {
                for (int i = 0; i < queryCondition.getPageSize(); i++) {
                    int groupIndex = start + i;
                    if (size > groupIndex) {
                        Group group = groups.get(groupIndex);
                        // Only the group's first document is read, and the field value must be a
                        // String or the cast throws ClassCastException.
                        SolrDocument document = group.getResult().get(0);
                        resultList.add((String) document.getFieldValue(returnField));
                    }
                }
            }
        }
        return resultList;
    }

    private static List<Map<String, Object>> getMGroupSearchResult(SolrConditions queryCondition, List<Group> groups,
                                                                   String[] returnFields) {
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        if (!CollectionUtils.isEmpty(groups)) {
            int size = groups.size();
            int start = ((queryCondition.getCurrentPage() - 1) * queryCondition.getPageSize());
            if (size > start) {
                for (int i = 0; i < queryCondition.getPageSize(); i++) {
                    int groupIndex = start + i;
                    if (size > groupIndex) {
                        Group group = groups.get(groupIndex);
                        SolrDocument document = group.getResult().get(0);
                        Map<String, Object> map = new HashMap<String, Object>();
                        for (int j = 0; j < returnFields.length; j++) {
                            // A field absent from the document maps to null.
                            map.put(returnFields[j], document.getFieldValue(returnFields[j]));
                        }
                        resultList.add(map);
                    }
                }
            }
        }
        return resultList;
    }

    public static String getDisstinctFieldName(Class<?> clazz, String indexName) {
        GlobalIndex globalIndex = clazz.getAnnotation(GlobalIndex.class);
        // ObjectUtils.equals with null acts as a null check, so a class without the annotation is
        // rejected.
        if (ObjectUtils.equals(globalIndex, null)) {
            throw new IllegalArgumentException("clazz 对象没有 GlobalIndex 注解");
        }
        Index[] indexArray = globalIndex.indexes();
        Index targetQueryIndex = null;
        for (Index tmp : indexArray) {
            // The first Index whose name matches is used, so a repeated name resolves to its
            // earliest entry.
            if (indexName.equals(tmp.name())) {
                targetQueryIndex = tmp;
                break;
            }
        }
        if (ObjectUtils.equals(targetQueryIndex, null)) {
            throw new IllegalArgumentException("clazz 的 GlobalIndex 注解中没有索引 " + indexName);
        }
        return targetQueryIndex.uniqueColumnName();
    }
}
