/* Stand-in for Fast Android Networking's error (see AndroidNetworking). */
package com.androidnetworking.error;

public class ANError extends Exception {

    private String errorDetail;
    private String errorBody;
    private int errorCode;

    public ANError() {
    }

    /**
     * Unlike the library's ANError, which gets its code through setErrorCode, this stub sets it
     * only here.
     */
    public ANError(int errorCode, String errorDetail, String errorBody) {
        super(errorDetail);
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
        this.errorBody = errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public void setErrorBody(String errorBody) {
        this.errorBody = errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
