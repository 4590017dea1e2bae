/*
 * A single shared Predicate that hands every throwable to AccountMigrator.handleMigrationError and
 * then returns true.
 */
package com.quabelor.xmobile.migration;

import io.reactivex.functions.Predicate;

public final class MigrationErrorLogger implements Predicate<Throwable> {

    static public final MigrationErrorLogger INSTANCE = new MigrationErrorLogger();

    private MigrationErrorLogger() {
    }

    @Override
    public boolean test(Throwable throwable) throws Exception {
        AccountMigrator.handleMigrationError(throwable);
        return true;
    }
}
