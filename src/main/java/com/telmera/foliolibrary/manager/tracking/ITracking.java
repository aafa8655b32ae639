/*
 * Declares the single callback through which exceptions are handed out for logging.
 */
package com.telmera.foliolibrary.manager.tracking;

public interface ITracking {

    void logException(Exception e);

}
