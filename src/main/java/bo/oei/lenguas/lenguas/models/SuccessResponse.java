/*
 * Gson model for a success reply holding a typed "detail" payload and a "message" string.
 */
package bo.oei.lenguas.lenguas.models;

import com.google.gson.annotations.SerializedName;

public class SuccessResponse<T> {

		@SerializedName("detail")
		T detail;

		@SerializedName("message")
		String message;
}
