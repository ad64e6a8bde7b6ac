// Stand-in for ActiveAndroid's @Column: marks a Model field stored in the named column.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A stored field. {@code index} adds an index on the column; {@code unique} makes the column UNIQUE,
 * and {@code onUniqueConflicts} is the SQLite conflict clause of that constraint: with REPLACE,
 * saving a row whose value is already taken deletes the old row.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    enum ConflictAction {
        ABORT, REPLACE
    }

    String name();

    boolean index() default false;

    boolean unique() default false;

    ConflictAction onUniqueConflicts() default ConflictAction.ABORT;
}
