// Replacement for xUtils 2 (not on any registry): checked exception thrown by every DbUtils operation.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
