/*
 * Describes one language version read from JSON by Gson, with each field bound to its
 * SerializedName key; the path key fills imagePath. Both equals and hashCode depend only on
 * idVersion, so versions can serve as keys in hash-based collections and be found in lists by id.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

public class Version {
    @SerializedName("id_version")
    private int idVersion;
    @SerializedName("language")
    private String language;
    @SerializedName("detail")
    private String detail;
    @SerializedName("cat_version_status")
    private String catVersionStatus;
    @SerializedName("color")
    private String color;
    @SerializedName("path")
    private String imagePath;
    @SerializedName("dictionary")
    private int dictionary;
    @SerializedName("dictionary_version")
    private int dictionaryVersion;

    public Version() {
    }

    public int getIdVersion() {
        return idVersion;
    }

    public void setIdVersion(int idVersion) {
        this.idVersion = idVersion;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCatVersionStatus() {
        return catVersionStatus;
    }

    public void setCatVersionStatus(String catVersionStatus) {
        this.catVersionStatus = catVersionStatus;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getDictionary() {
        return dictionary;
    }

    public void setDictionary(int dictionary) {
        this.dictionary = dictionary;
    }

    public int getDictionaryVersion() {
        return dictionaryVersion;
    }

    public void setDictionaryVersion(int dictionaryVersion) {
        this.dictionaryVersion = dictionaryVersion;
    }

    @Override
    public boolean equals(Object obj) {
        // A non-Version argument throws ClassCastException and a null argument throws
        // NullPointerException on comp.idVersion; both fall back to Object.equals, which returns
        // false. Example: versions with idVersion 3 but a different language or color compare
        // equal.
        try {
            Version comp = ((Version) obj);
            return comp.idVersion == idVersion;
        } catch (Exception e) {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Returns the id itself, so equal versions, which share idVersion, always get the same
        // hash; a HashSet already holding a version 3 rejects a second version 3 whatever its
        // other fields.
        return idVersion;
    }
}
