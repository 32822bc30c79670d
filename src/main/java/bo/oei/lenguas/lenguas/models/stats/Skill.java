/*
 * Holds one skill category's completed and total counts, which are set once in the constructor or
 * by the factory below and never changed afterwards.
 */
package bo.oei.lenguas.lenguas.models.stats;

public class Skill {

    private String catSkillType;
    
    private int completed;

    private int total;

    public Skill(String catSkillType, int completed, int total) {
        this.catSkillType = catSkillType;
        this.completed = completed;
        this.total = total;
    }

    public String getCatSkillType() {
        return catSkillType;
    }

    public int getCompleted() {
        return completed;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Returns a skill with completed set to 1 and total set to -1 rather than counts taken from
     * data, so readers of getTotal can see a negative total.
     */
    public static Skill createLevelSkill(String catSkillType) {
        return new Skill(catSkillType, 1, -1);
    }
}
