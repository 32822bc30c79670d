/*
 * Turns a Retrofit HttpException into a parsed JSON error body whose payload is a map of strings.
 * The body is read once in the constructor and returned by getErrorBody, and any failure leaves it
 * null.
 */
package bo.oei.lenguas.lenguas.exceptions;

import bo.oei.lenguas.lenguas.models.ApiErrorResponse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import retrofit2.HttpException;

public class ApiErrorBodyException extends Throwable {
    private ApiErrorResponse<Map<String, String>> errorBody;

    public ApiErrorBodyException(Throwable cause) {
        super(cause);
        parseErrorBody(cause);
    }

    public ApiErrorResponse<Map<String, String>> getErrorBody() {
        return errorBody;
    }

    private void parseErrorBody(Throwable cause) {
        try {
            HttpException he = (HttpException) cause;
            String errJson = he.response().errorBody().string();

            Gson g = new Gson();
            Type tokenType = new TypeToken<ApiErrorResponse<Map<String, String>>>() {}.getType();
            this.errorBody = g.fromJson(errJson, tokenType);
            // A message containing "token" in any letter case discards the parsed body. A missing
            // error or message throws into the catch and also leaves it null.
            if(this.errorBody.getError().getMessage().toLowerCase().contains("token"))
                this.errorBody = null;
        } catch (Exception e) {
            this.errorBody = null;
        }
    }
}
