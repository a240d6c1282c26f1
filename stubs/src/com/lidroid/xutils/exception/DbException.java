// Stands in for xUtils 2's DbException (com.lidroid.xutils.exception): a DbUtils call failed.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
