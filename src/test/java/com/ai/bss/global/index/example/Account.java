package com.ai.bss.global.index.example;

import com.ai.bss.global.index.annotations.GlobalIndex;
import com.ai.bss.global.index.annotations.Index;

/**
 * A caller's business class: accounts are indexed by holder, city and tags, and queries return the
 * customer id, the last column.
 */
@GlobalIndex(indexes = @Index(name = Account.INDEX,
        columnNames = {"accountId", "holder_t", "city", "tags_ss", "customerId"},
        uniqueColumnName = "accountId"))
public class Account {

    public static final String INDEX = "account";
}
