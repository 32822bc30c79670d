/*
 * Request body for enrolling in a course version, serialized by field name as {"course":
 * {"id_version": id}}.
 */
package bo.oei.lenguas.lenguas.models.game;

public class EnrollRequest {

    private EnrollData course;

    public EnrollRequest(int idVersion){
        course = new EnrollData(idVersion);
    }

    public EnrollData getCourse() {
        return course;
    }

    public void setCourse(EnrollData course) {
        this.course = course;
    }

    /**
     * The field is named id_version so that plain field-name serialization produces the snake_case
     * key without an annotation.
     */
    class EnrollData{
        int id_version;

        EnrollData(int versionId) {
            id_version = versionId;
        }

        public int getId_version() {
            return id_version;
        }

        public void setId_version(int id_version) {
            this.id_version = id_version;
        }
    }
}
