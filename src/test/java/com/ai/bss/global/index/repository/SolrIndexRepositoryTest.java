/*
 * Checks each job of the repository against an embedded Solr that the example Spring context
 * starts once, so the beans come as a caller would get them. All tests share one context and one
 * client, and each test begins with an emptied index. Results are compared as lists of customer
 * ids, sorted wherever Solr gives no fixed order, and async calls are polled until their effect
 * shows. Two tests build their own objects: one gives the repository a failing client, the other
 * switches the feature off by property.
 */
package com.ai.bss.global.index.repository;

import static com.ai.bss.global.index.example.SolrIndexExample.account;
import static com.ai.bss.global.index.example.SolrIndexExample.createAccounts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;
import com.ai.bss.global.index.example.Account;
import com.ai.bss.global.index.example.ExampleConfig;
import com.ai.bss.global.index.interfaces.IIndexQueryRepository;
import com.ai.bss.global.index.interfaces.IIndexRepository;
import com.ai.bss.global.index.model.ShardIdQueryResults;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.util.NamedList;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * The jobs of the repository as a caller's Spring context creates it, against the stand-in Solr.
 */
class SolrIndexRepositoryTest {

    private static final String INDEX = Account.INDEX;

    private static AnnotationConfigApplicationContext context;
    private static IIndexRepository writer;
    private static IIndexQueryRepository reader;
    private static SolrClient solr;

    @BeforeAll
    static void start() {
        // Built once for the whole class; stop closes it again after the last test.
        context = new AnnotationConfigApplicationContext(ExampleConfig.class);
        writer = context.getBean(IIndexRepository.class);
        reader = context.getBean(IIndexQueryRepository.class);
        solr = context.getBean(SolrClient.class);
    }

    @AfterAll
    static void stop() {
        // Closing the context also closes its beans, including the embedded Solr client.
        context.close();
    }

    @BeforeEach
    void emptyIndex() throws Exception {
        // Deletes every document and commits, so each test sees only what it writes; without the
        // commit, the previous test's documents could still match the next queries.
        solr.deleteByQuery(INDEX, "*:*");
        solr.commit(INDEX);
    }

    private static List<String> all() throws Exception {
        // An empty query map matches every record, and its customer ids are sorted because the
        // order Solr returns them in is not asserted.
        return sorted(reader.find(Account.class, INDEX, Map.of()));
    }

    private static List<String> sorted(List<String> ids) {
        // Sorting a copy leaves the list passed in untouched.
        List<String> copy = new ArrayList<>(ids);
        Collections.sort(copy);
        return copy;
    }

    /** Waits up to ten seconds for the work of an @Async call to show. */
    private static void await(List<String> expected, Callable<List<String>> ids) throws Exception {
        // Polls every 50 ms until the ids equal the expected list or the time runs out, then
        // asserts once more, so a late or wrong result fails and shows the actual list.
        long end = System.currentTimeMillis() + 10000;
        while (!expected.equals(ids.call()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(expected, ids.call());
    }

    @Test
    void createsOneDocumentPerModel() throws Exception {
        writer.create(account(CRUDAction.CREATE, "accountId", "A1", "city", "Paris", "customerId", "C1"));
        // This model has no accountId, so its record gets a generated id; the list overload of
        // createAsync writes a batch.
        writer.createAsync(account(CRUDAction.CREATE, "city", "Lyon", "customerId", "C2"));
        writer.createAsync(List.of(account(CRUDAction.CREATE, "accountId", "A3", "city", "Nice", "customerId", "C3")));
        // Two of the three writes are async, so the test waits for the customer ids instead of
        // reading them at once.
        await(List.of("C1", "C2", "C3"), SolrIndexRepositoryTest::all);

        assertEquals("Paris", solr.getById(INDEX, "A1").get("city"));
        // without its unique column a record gets a generated id
        SolrDocument generated = solr.query(INDEX, new SolrQuery("customerId:C2")).getResults().get(0);
        assertTrue(((String) generated.get("id")).matches("[0-9A-F]{32}"));
    }

    @Test
    void updateReplacesScalarsAndMergesLists() throws Exception {
        createAccounts(writer);
        // Update merges into A1: city is replaced, holder_t is kept, and the single string gold
        // joins the existing tag list.
        writer.update(account(CRUDAction.UPDATE, "accountId", "A1", "city", "London", "tags_ss", "gold"));
        SolrDocument updated = solr.getById(INDEX, "A1");
        assertEquals("London", updated.get("city"));
        assertEquals("Alice Smith", updated.get("holder_t"));
        // Set.copyOf ignores the order of the merged tags.
        assertEquals(Set.of("vip", "gold"), Set.copyOf((List<?>) updated.get("tags_ss")));

        // With action DELETE, update removes vip and leaves only gold.
        writer.update(account(CRUDAction.DELETE, "accountId", "A1", "tags_ss", Arrays.asList("vip")));
        assertEquals(List.of("gold"), solr.getById(INDEX, "A1").get("tags_ss"));
        // Updates never add records, so the three accounts remain.
        assertEquals(List.of("C1", "C2", "C2"), all());
    }

    @Test
    void updateOfUnindexedRecordCreatesIt() throws Exception {
        // A9 is not in the index, so update creates it; the call is async, hence the wait.
        writer.updateAsync(account(CRUDAction.UPDATE, "accountId", "A9", "city", "Nice", "customerId", "C9"));
        await(List.of("C9"), SolrIndexRepositoryTest::all);
    }

    @Test
    void findsPagedAndPerfectMatches() throws Exception {
        createAccounts(writer);
        // the phrase matches "Alice Smith" and "Alice Smith Jr"; a perfect match keeps the first
        Map<String, String> holder = Map.of("holder_t", "\"alice smith\"");
        assertEquals(List.of("C1", "C2"), sorted(reader.find(Account.class, INDEX, holder)));
        assertEquals(List.of("C1"), reader.findByPerfectMatch(Account.class, INDEX, holder));

        // Page 2 of size 1 over the two Paris accounts holds one id, out of 2 records on 2 pages.
        ShardIdQueryResults page = reader.find(Account.class, INDEX, Map.of("city", "Paris"), 2, 1, false);
        assertEquals(1, page.getShardIds().size());
        assertEquals(2, page.getRecordCount());
        assertEquals(2, page.getPageCount());
    }

    @Test
    void reportsFailedQuery() {
        // Every request of this client fails with IOException, and the repository built on it must
        // report that as a SolrException.
        SolrClient unreachable = new SolrClient() {
            @Override
            public NamedList<Object> request(SolrRequest<?> request, String collection) throws IOException {
                throw new IOException("Solr is unreachable");
            }

            @Override
            public void close() {
            }
        };
        assertThrows(SolrException.class,
                () -> new SolrIndexRepository(unreachable).find(Account.class, INDEX, Map.of(), 1, 10, false));
    }

    @Test
    void findsSortedBothWays() throws Exception {
        createAccounts(writer);
        // Page size 1 over A1 to A3: ascending accountId puts A1 of C1 first, descending puts A3
        // of C2 first.
        assertEquals(List.of("C1"), reader.findByPageAndSort(Account.class, INDEX, Map.of(), Map.of("accountId", "asc"), 1, 1));
        assertEquals(List.of("C2"), reader.findByPageAndSort(Account.class, INDEX, Map.of(), Map.of("accountId", "desc"), 1, 1));
        // Among the Paris accounts, descending accountId gives A2 of C2 before A1 of C1.
        assertEquals(List.of("C2", "C1"), reader.findBySort(Account.class, INDEX, Map.of("city", "Paris"),
                Map.of("accountId", "desc"), 1, 10, false).getShardIds());
    }

    @Test
    void findsDistinctReturnValues() throws Exception {
        createAccounts(writer);
        // The customer ids C1, C2 and C2 give two distinct values and a record count of 2.
        ShardIdQueryResults distinct = reader.findDistinct(Account.class, INDEX, Map.of(), 1, 10);
        assertEquals(List.of("C1", "C2"), sorted(distinct.getShardIds()));
        assertEquals(2, distinct.getRecordCount());
    }

    @Test
    void findsByFilter() throws Exception {
        createAccounts(writer);
        // Only A3 is in Lyon.
        assertEquals(List.of("C2"), reader.findByFilter(Account.class, INDEX, Map.of("city", "Lyon")));
    }

    @Test
    void deletesByReturnFieldAndByField() throws Exception {
        createAccounts(writer);
        // Both deletes return 0 here while still removing records: city Lyon removes A3 and
        // customer C1 removes A1, which leaves A2 of C2.
        assertEquals(0, writer.delete(INDEX, "city", "Lyon"));
        assertEquals(0, writer.delete(Account.class, INDEX, "C1"));
        assertEquals(List.of("C2"), all());

        // Writing the accounts again puts back A1 and A3 and overwrites A2 under its own id, so
        // the async deletes must again leave only C2.
        createAccounts(writer);
        writer.deleteAsync(INDEX, "city", "Lyon");
        writer.deleteAsync(Account.class, INDEX, "C1");
        await(List.of("C2"), SolrIndexRepositoryTest::all);
    }

    @Test
    void rejectsBadArguments() {
        // A null class fails with NullPointerException; a page size of 0 and a class without
        // @GlobalIndex each fail with IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> reader.find(null, INDEX, Map.of(), 1, 10, false));
        assertThrows(IllegalArgumentException.class, () -> reader.find(Account.class, INDEX, Map.of(), 1, 0, false));
        assertThrows(IllegalArgumentException.class, () -> reader.findByFilter(String.class, INDEX, Map.of(), 1, 10));
    }

    @Test
    void logsTimingOfGroupQuery() {
        StringWriter log = new StringWriter();
        // Captures the log4j output of PerformanceTrace in memory, keeping only the message text.
        WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
        Logger.getLogger(PerformanceTrace.class).addAppender(appender);
        try {
            reader.findDistinct(Account.class, INDEX, Map.of(), 1, 10);
        } finally {
            Logger.getLogger(PerformanceTrace.class).removeAppender(appender);
        }
        // The trace names the method and the index, and the second check looks for its timing
        // text.
        assertTrue(log.toString().contains("SolrIndexRepository.solrGroupQuery IndexName: account"));
        assertTrue(log.toString().contains("执行耗时"));
    }

    @Test
    void switchedOffByProperty() {
        try (AnnotationConfigApplicationContext off = new AnnotationConfigApplicationContext()) {
            // The property goes in before register and refresh so it is in place when the beans
            // are created; with global.index.enable set to false the context holds no
            // IIndexRepository bean.
            off.getEnvironment().getPropertySources()
                    .addFirst(new MapPropertySource("test", Map.of("global.index.enable", "false")));
            off.register(ExampleConfig.class);
            off.refresh();
            assertTrue(off.getBeansOfType(IIndexRepository.class).isEmpty());
        }
    }
}
