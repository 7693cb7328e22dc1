/*
 * Drives the repository end to end, as a caller would. A Spring context built from the example
 * configuration supplies the writer, the reader and the raw Solr client. Accounts are written and
 * changed, each query kind is printed, and two deletes then empty the index. The raw getById calls
 * show whole documents, because the reader returns only customer ids. The account and
 * createAccounts helpers are shared with the repository tests.
 */
package com.ai.bss.global.index.example;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;
import com.ai.bss.global.index.interfaces.IIndexQueryRepository;
import com.ai.bss.global.index.interfaces.IIndexRepository;
import com.ai.bss.global.index.model.IndexColumnModel;
import com.ai.bss.global.index.model.IndexModel;
import com.ai.bss.global.index.model.ShardIdQueryResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrClient;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Joins the repository as a caller does, indexes three accounts of two customers, changes one and
 * prints what each query returns. Run with: mvn -q test-compile exec:java
 */
public class SolrIndexExample {

    public static void main(String[] args) throws Exception {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExampleConfig.class)) {
            IIndexRepository writer = context.getBean(IIndexRepository.class);
            IIndexQueryRepository reader = context.getBean(IIndexQueryRepository.class);
            SolrClient solr = context.getBean(SolrClient.class);
            String index = Account.INDEX;

            createAccounts(writer);
            // UPDATE replaces city and adds gold to the tag list, while holder_t and the vip tag
            // stay, so A1 ends up with tags vip and gold.
            writer.update(account(CRUDAction.UPDATE, "accountId", "A1", "city", "London", "tags_ss", "gold"));
            print("A1 after city London, tag gold added", solr.getById(index, "A1"));
            // With action DELETE, update removes vip from A1's tags_ss.
            writer.update(account(CRUDAction.DELETE, "accountId", "A1", "tags_ss", "vip"));
            print("A1 after tag vip removed", solr.getById(index, "A1"));

            // The quoted phrase matches both "Alice Smith" and "Alice Smith Jr", so find gives C1
            // and C2, while the perfect match keeps only C1.
            print("find holder_t:\"alice smith\"", reader.find(Account.class, index, Map.of("holder_t", "\"alice smith\"")));
            print("findByPerfectMatch holder_t:\"alice smith\"",
                    reader.findByPerfectMatch(Account.class, index, Map.of("holder_t", "\"alice smith\"")));
            // Descending accountId orders A3, A2, A1; page 1 of size 2 takes A3 and A2, both of
            // customer C2.
            print("findByPageAndSort accountId desc, page 1 of 2",
                    reader.findByPageAndSort(Account.class, index, Map.of(), Map.of("accountId", "desc"), 1, 2));
            // The accounts carry customer ids C1, C2 and C2, so distinct gives the two values and
            // a record count of 2.
            ShardIdQueryResults distinct = reader.findDistinct(Account.class, index, Map.of(), 1, 10);
            print("findDistinct customerId", distinct.getShardIds() + " of " + distinct.getRecordCount());
            // Only A3 is in Lyon, so the result is C2.
            print("findByFilter city:Lyon", reader.findByFilter(Account.class, index, Map.of("city", "Lyon")));

            // Deleting by return field removes A2 and A3 of customer C2, which leaves A1 alone.
            writer.delete(Account.class, index, "C2");
            print("after delete customerId C2", reader.find(Account.class, index, Map.of()));
            // A1's city became London above, so this deletes the last account and the list prints
            // empty.
            writer.delete(index, "city", "London");
            print("after delete city London", reader.find(Account.class, index, Map.of()));
        }
    }

    /**
     * A1 (Alice Smith, Paris, tag vip) of customer C1; A2 (Alice Smith Jr, Paris, tag new) and
     * A3 (Bob Stone, Lyon) of customer C2.
     */
    public static void createAccounts(IIndexRepository writer) {
        writer.create(account(CRUDAction.CREATE, "accountId", "A1", "holder_t", "Alice Smith", "city", "Paris",
                "tags_ss", Arrays.asList("vip"), "customerId", "C1"));
        writer.create(account(CRUDAction.CREATE, "accountId", "A2", "holder_t", "Alice Smith Jr", "city", "Paris",
                "tags_ss", Arrays.asList("new"), "customerId", "C2"));
        writer.create(account(CRUDAction.CREATE, "accountId", "A3", "holder_t", "Bob Stone", "city", "Lyon",
                "customerId", "C2"));
    }

    /**
     * An IndexModel of the account index from alternating column names and values.
     */
    public static IndexModel account(CRUDAction action, Object... keysAndValues) {
        // Reads arguments in key, value pairs; an odd count leaves the last key without a value
        // and throws ArrayIndexOutOfBoundsException at i + 1.
        List<IndexColumnModel> columns = new ArrayList<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            IndexColumnModel column = new IndexColumnModel();
            column.setKey((String) keysAndValues[i]);
            column.setValue(keysAndValues[i + 1]);
            columns.add(column);
        }
        IndexModel model = new IndexModel();
        // Every model goes to the account index with accountId as its unique column, whatever
        // columns were passed, so a model without accountId gets a generated id.
        model.setIndexName(Account.INDEX);
        model.setUniqueColumnName("accountId");
        model.setIndexColumnModelList(columns);
        model.setAction(action);
        return model;
    }

    private static void print(String what, Object result) {
        // Pads the label to 50 characters so the results line up in one column.
        System.out.println(String.format("%-50s %s", what, result));
    }
}
