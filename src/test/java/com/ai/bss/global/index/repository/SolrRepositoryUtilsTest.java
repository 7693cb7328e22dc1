/*
 * Tests the static helpers behind group (distinct) queries using hand-built groups, with no Solr
 * involved. The checks cover paging groups in memory, wrapping them with counts, building the
 * group query on the return field, and reading the unique column of a named index from the
 * @GlobalIndex annotation.
 */
package com.ai.bss.global.index.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bss.global.index.annotations.GlobalIndex;
import com.ai.bss.global.index.annotations.Index;
import com.ai.bss.global.index.model.ShardIdQueryResults;
import com.ai.bss.global.index.model.SolrConditions;

import java.util.ArrayList;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.Group;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.junit.jupiter.api.Test;

class SolrRepositoryUtilsTest {

    /**
     * Two indexes on one class, so the lookup has to pick by name: byPhone gives phone, not name.
     */
    @GlobalIndex(indexes = {
            @Index(name = "byName", columnNames = {"name", "partyId"}, uniqueColumnName = "name"),
            @Index(name = "byPhone", columnNames = {"phone", "partyId"}, uniqueColumnName = "phone")})
    static class Party {
    }

    /** Groups g0..g(count-1); group i holds i % 2 + 1 documents whose partyId is gi. */
    private static List<Group> groups(int count) {
        List<Group> groups = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            SolrDocumentList documents = new SolrDocumentList();
            for (int j = 0; j <= i % 2; j++) {
                SolrDocument document = new SolrDocument();
                document.setField("partyId", "g" + i);
                documents.add(document);
            }
            // Each group's value equals the partyId of its documents, so an id read from either
            // one is the same.
            groups.add(new Group("g" + i, documents));
        }
        return groups;
    }

    private static SolrConditions page(int currentPage, int pageSize) {
        SolrConditions conditions = new SolrConditions();
        conditions.setCurrentPage(currentPage);
        conditions.setPageSize(pageSize);
        // partyId is the return field that every id is read from.
        conditions.setReturnFieldName("partyId");
        return conditions;
    }

    @Test
    void pagesGroupsInMemory() {
        List<Group> groups = groups(25);
        // Of 25 groups, page 2 of size 10 skips g0 to g9 and gives g10 to g19; page 3 has only
        // five left, and page 4 starts past the end and is empty rather than an error.
        assertEquals(List.of("g10", "g11", "g12", "g13", "g14", "g15", "g16", "g17", "g18", "g19"),
                SolrRepositoryUtils.getGroupSearchResult(page(2, 10), groups));
        assertEquals(List.of("g20", "g21", "g22", "g23", "g24"),
                SolrRepositoryUtils.getGroupSearchResult(page(3, 10), groups));
        assertTrue(SolrRepositoryUtils.getGroupSearchResult(page(4, 10), groups).isEmpty());
        // every document of the selected groups g2 and g3: one and two
        assertEquals(3, SolrRepositoryUtils.getGroupResult(page(2, 2), groups).size());
    }

    @Test
    void wrapsGroupsWithCounts() {
        // recordCount is the number of groups, 25, not the number of documents; pageCount is 25
        // divided by 10, rounded up, which is 3.
        ShardIdQueryResults results = SolrRepositoryUtils.wrapShardIdQueryResults(page(3, 10), groups(25));
        assertEquals(List.of("g20", "g21", "g22", "g23", "g24"), results.getShardIds());
        assertEquals(25, results.getRecordCount());
        assertEquals(3, results.getPageCount());
        assertEquals(3, results.getCurrentPage());

        // Null groups give zero counts rather than an exception.
        ShardIdQueryResults none = SolrRepositoryUtils.wrapShardIdQueryResults(page(1, 10), null);
        assertEquals(0, none.getRecordCount());
        assertEquals(0, none.getPageCount());
    }

    @Test
    void buildsGroupQueryOnReturnField() {
        SolrConditions conditions = page(3, 10);
        // The query starts at 0 with rows taken from the second argument, whatever the page,
        // because the page is cut from the fetched groups in memory.
        SolrQuery all = SolrRepositoryUtils.buildGroupSolrQuery(conditions, 2000);
        assertEquals("*:*", all.getQuery());
        assertEquals("partyId", all.getFields());
        assertEquals(0, all.getStart());
        assertEquals(2000, all.getRows());
        assertEquals("true", all.get("group"));
        assertEquals("partyId", all.get("group.field"));

        conditions.setParameter("name:Ann");
        assertEquals("name:Ann", SolrRepositoryUtils.buildGroupSolrQuery(conditions, 2000).getQuery());
    }

    @Test
    void readsUniqueColumnOfNamedIndex() {
        // Returns the uniqueColumnName of the named index, here phone, not the return field
        // partyId; a class without @GlobalIndex throws IllegalArgumentException.
        assertEquals("phone", SolrRepositoryUtils.getDisstinctFieldName(Party.class, "byPhone"));
        assertThrows(IllegalArgumentException.class, () -> SolrRepositoryUtils.getDisstinctFieldName(String.class, "byPhone"));
    }
}
