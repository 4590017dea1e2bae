/*
 * A single shared Predicate that passes every throwable to AccountMigrator.logThrowable and then
 * returns true for all of them.
 */
package com.quabelor.xmobile.migration;

import io.reactivex.functions.Predicate;

public final class MigrationErrorSuppressor implements Predicate<Throwable> {

    static public final MigrationErrorSuppressor INSTANCE = new MigrationErrorSuppressor();

    private MigrationErrorSuppressor() {
    }

    @Override
    public boolean test(Throwable throwable) throws Exception {
        AccountMigrator.logThrowable(throwable);
        return true;
    }
}
