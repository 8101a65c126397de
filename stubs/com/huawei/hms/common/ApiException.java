package com.huawei.hms.common;

/** Stand-in for HMS's ApiException (Huawei's SDK, which no registry here serves): a failed HMS call. */
public class ApiException extends Exception {

    /**
     * This stub takes only a message, while the HMS class is built from a Status and gives
     * getStatusCode.
     */
    public ApiException(String message) {
        super(message);
    }
}
