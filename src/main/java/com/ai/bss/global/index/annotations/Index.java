package com.ai.bss.global.index.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One Solr index of a {@link GlobalIndex} class. The last of columnNames is the field that
 * queries return.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Index {

    String name();

    String[] columnNames();

    String uniqueColumnName();
}
