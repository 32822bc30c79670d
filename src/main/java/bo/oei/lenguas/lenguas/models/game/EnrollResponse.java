/*
 * Gson model of an enrollment reply that gives the lesson, course version and user ids, with plain
 * getters and setters for each.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

public class EnrollResponse {

    /**
     * Any of these ints is left at 0 when its key is missing from the reply.
     */
    @SerializedName("id_lesson")
    private int idLesson;

    @SerializedName("id_version")
    private int idVersion;

    @SerializedName("id_user")
    private int idUser;

    public int getIdLesson() {
        return idLesson;
    }

    public void setIdLesson(int idLesson) {
        this.idLesson = idLesson;
    }

    public int getIdVersion() {
        return idVersion;
    }

    public void setIdVersion(int id_version) {
        this.idVersion = id_version;
    }

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }
}
