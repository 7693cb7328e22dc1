package com.ai.bss.global.index.interfaces;

import com.ai.bss.global.index.model.ShardIdQueryResults;

import java.util.List;
import java.util.Map;

/**
 * Reads the return field values ("shard ids") of indexed records. currentPage starts at 1.
 */
public interface IIndexQueryRepository {

    ShardIdQueryResults find(Class<?> clazz, String indexName, Map<String, String> queryMap,
            Integer currentPage, Integer pageSize, boolean perfectMatch);

    List<String> find(Class<?> clazz, String indexName, Map<String, String> parameters) throws Exception;

    /**
     * Keeps only records whose quoted query values match the stored value exactly, ignoring case.
     */
    List<String> findByPerfectMatch(Class<?> clazz, String indexName, Map<String, String> parameters)
            throws Exception;

    /**
     * sortFields maps a field to "asc" or "desc".
     */
    ShardIdQueryResults findBySort(Class<?> clazz, String indexName, Map<String, String> queryMap,
            Map<String, String> sortFields, Integer currentPage, Integer pageSize, boolean perfectMatch);

    List<String> findByPageAndSort(Class<?> clazz, String indexName, Map<String, String> parameters,
            Map<String, String> sortFields, int currentPage, int pageSize) throws Exception;

    ShardIdQueryResults findDistinct(Class<?> clazz, String indexName, Map<String, String> queryMap,
            Integer currentPage, Integer pageSize);

    ShardIdQueryResults findByFilter(Class<?> clazz, String indexName, Map<String, String> filter,
            Integer currentPage, Integer pageSize);

    List<String> findByFilter(Class<?> clazz, String indexName, Map<String, String> filters) throws Exception;
}
