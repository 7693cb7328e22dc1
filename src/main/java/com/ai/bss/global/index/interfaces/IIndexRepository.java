package com.ai.bss.global.index.interfaces;

import com.ai.bss.global.index.model.IndexModel;

import java.util.List;

import org.apache.solr.common.SolrDocument;

/**
 * Writes business records into the global indexes.
 */
public interface IIndexRepository {

    void create(IndexModel indexModel);

    void createAsync(IndexModel indexModel);

    void createAsync(List<IndexModel> indexModels);

    /**
     * Merges the model into the indexed record with the same unique column value, or creates it.
     */
    void update(IndexModel indexModel);

    void updateAsync(IndexModel indexModel);

    /**
     * Writes the model merged with the already indexed document.
     */
    void createIncrement(IndexModel indexModel, SolrDocument solrDocument);

    /**
     * Deletes the records whose return field (the last column of the class's index) has value.
     */
    int delete(Class<?> clazz, String indexName, String value);

    int delete(String collectionName, String fieldName, String fieldValue);

    void deleteAsync(Class<?> clazz, String indexName, String value);

    void deleteAsync(String indexName, String fieldName, String fieldValue);
}
