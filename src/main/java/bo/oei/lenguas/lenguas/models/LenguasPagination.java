/*
 * Gson model of a paged response's meta block. The outer class only wraps the nested data so that
 * the key nesting matches the JSON.
 */
package bo.oei.lenguas.lenguas.models;

import com.google.gson.annotations.SerializedName;

/**
 * The "meta" part of a paged response: {"pagination": {"current_page", "per_page",
 * "total_pages"}}.
 */
public class LenguasPagination {

    @SerializedName("pagination")
    private LenguasPaginationData meta;

    /**
     * Null when the response has no pagination key, so callers must check it before they read page
     * numbers.
     */
    public LenguasPaginationData getMeta() {
        return meta;
    }

    public static class LenguasPaginationData {

        /**
         * Each of the three counts stays 0 when its key is missing.
         */
        @SerializedName("current_page")
        private int currentPage;

        @SerializedName("per_page")
        private int perPage;

        @SerializedName("total_pages")
        private int totalPages;

        public int getCurrentPage() {
            return currentPage;
        }

        public int getPerPage() {
            return perPage;
        }

        public int getTotalPages() {
            return totalPages;
        }
    }
}
