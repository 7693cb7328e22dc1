/*
 * Carries one page of returned field values with totals for the whole match, so a caller can keep
 * paging without running a count of its own.
 */
package com.ai.bss.global.index.model;

import java.util.List;

/**
 * One page of return field values ("shard ids") with the counts of the whole result.
 */
public class ShardIdQueryResults {

    private List<String> shardIds;

    /**
     * Counts the whole result, not just the page; for distinct queries it counts distinct values,
     * so three accounts of two customers give 2.
     */
    private long recordCount;

    /**
     * The number of pages of pageSize needed to hold recordCount: 25 records at 10 per page give
     * 3, and an empty or null result gives 0.
     */
    private long pageCount;

    private int status;

    private Integer currentPage;

    public List<String> getShardIds() {
        return shardIds;
    }

    public void setShardIds(List<String> shardIds) {
        this.shardIds = shardIds;
    }

    public long getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(long recordCount) {
        this.recordCount = recordCount;
    }

    public long getPageCount() {
        return pageCount;
    }

    public void setPageCount(long pageCount) {
        this.pageCount = pageCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }
}
