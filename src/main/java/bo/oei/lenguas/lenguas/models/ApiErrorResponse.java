/*
 * Gson model for an error reply whose body holds one object of type T under the "error" key.
 */
package bo.oei.lenguas.lenguas.models;

import com.google.gson.annotations.SerializedName;

public class ApiErrorResponse<T> {

    @SerializedName("error")
    private ApiErrorData<T> error;

    public ApiErrorData<T> getError() {
        return error;
    }

    public void setError(ApiErrorData<T> error) { this.error = error; }
}
