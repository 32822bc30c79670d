/*
 * Gson model of an error body, generic in the type of its detail so each endpoint can choose its
 * own detail shape.
 */
package bo.oei.lenguas.lenguas.models;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of an error body: {"http_code": 401, "message": "...", "detail": T}. detail holds the
 * per-field messages and may be absent.
 */
public class ApiErrorData<T> {

    /**
     * Stays 0 when the body has no http_code key, since Gson leaves a missing primitive at its
     * default.
     */
    @SerializedName("http_code")
    private int httpCode;

    @SerializedName("message")
    private String message;

    @SerializedName("detail")
    private T detail;

    public int getHttpCode() {
        return httpCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the body has no detail key.
     */
    public T getDetail() {
        return detail;
    }
}
