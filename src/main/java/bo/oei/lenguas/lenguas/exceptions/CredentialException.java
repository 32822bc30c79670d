/*
 * Checked exception that also parses its cause's HTTP error body as JSON whose payload maps each
 * key to an array of strings; getErrorResponse returns that result.
 */
package bo.oei.lenguas.lenguas.exceptions;

import bo.oei.lenguas.lenguas.models.ApiErrorResponse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import retrofit2.HttpException;

public class CredentialException extends Exception {
    private ApiErrorResponse<Map<String, String[]>> errorResponse;
    public CredentialException(String message, Throwable cause) {
        super(message, cause);
        parseErrorResponse(cause);
    }

    public ApiErrorResponse<Map<String, String[]>> getErrorResponse() {
        return errorResponse;
    }

    private void parseErrorResponse(Throwable cause){
        try{
            HttpException he = (HttpException) cause;
            String errJson = he.response().errorBody().string();

            Gson g = new Gson();
            Type tokenType = new TypeToken<ApiErrorResponse<Map<String, String[]>>>(){}.getType();
            errorResponse = g.fromJson(errJson, tokenType);
        }catch (Exception e){
            errorResponse = null;
        }
    }
}
