/*
 * Groups a list of Skill entries under one level id and level name.
 */
package bo.oei.lenguas.lenguas.models.stats;

import java.util.List;

public class UserSkillsByLevel {

    private int idLevel;

    private String level;

    private List<Skill> skills;

    public UserSkillsByLevel(int idLevel, String level, List<Skill> skills) {
        this.idLevel = idLevel;
        this.level = level;
        this.skills = skills;
    }

    public int getIdLevel() {
        return idLevel;
    }

    public String getLevel() {
        return level;
    }

    public List<Skill> getSkills() {
        return skills;
    }

    /**
     * Adds to the very list passed to the constructor, so that list must be non-null and mutable;
     * an immutable list such as Collections.emptyList() throws UnsupportedOperationException here.
     */
    public void addSkill(Skill skill) {
        skills.add(skill);
    }
}
