package com.quabelor.xmobile.migration

/**
 * Its class name is the log tag for both the migration failure and completion messages.
 */
class UserPreferenceMigrator
