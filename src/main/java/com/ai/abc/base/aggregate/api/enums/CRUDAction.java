package com.ai.abc.base.aggregate.api.enums;

/**
 * The action of an index change. An update with DELETE removes the given values from list columns;
 * any other action adds them.
 */
public enum CRUDAction {
    CREATE, READ, UPDATE, DELETE
}
