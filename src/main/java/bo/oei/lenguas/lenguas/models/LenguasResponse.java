/*
 * Generic envelope for replies that put the payload under "data" and pagination details under
 * "meta".
 */
package bo.oei.lenguas.lenguas.models;

import com.google.gson.annotations.SerializedName;

public class LenguasResponse<T> {

    /**
     * Public so that models such as Club and Level can build an envelope around a value they
     * already hold.
     */
    @SerializedName("data")
    public T data;

    @SerializedName("meta")
    private LenguasPagination meta;

    public T getData() {
        return data;
    }

    public LenguasPagination getMeta() {
        return meta;
    }
}
