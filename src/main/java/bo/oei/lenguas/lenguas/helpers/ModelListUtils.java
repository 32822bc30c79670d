/*
 * Converts model lists to typed arrays and merges progress data into the models. flattenLevels
 * attaches themes to levels, consolidateThemes pairs theme restrictions with lesson counts,
 * applyThemeStates pushes those results onto each level's themes, and applyLessonScores sets
 * lesson scores. Several steps mutate the lists passed in and remove matched items, so those
 * inputs do not stay unchanged.
 */
package bo.oei.lenguas.lenguas.helpers;

import android.util.SparseArray;

import bo.oei.lenguas.lenguas.models.club.Club;
import bo.oei.lenguas.lenguas.models.club.ClubMemberVersion;
import bo.oei.lenguas.lenguas.models.game.Lesson;
import bo.oei.lenguas.lenguas.models.game.LessonScore;
import bo.oei.lenguas.lenguas.models.game.Level;
import bo.oei.lenguas.lenguas.models.game.LevelWithTheme;
import bo.oei.lenguas.lenguas.models.game.Theme;
import bo.oei.lenguas.lenguas.models.game.ThemeConsolidated;
import bo.oei.lenguas.lenguas.models.game.ThemeLessonCount;
import bo.oei.lenguas.lenguas.models.game.ThemeRestriction;
import bo.oei.lenguas.lenguas.models.game.Version;
import bo.oei.lenguas.lenguas.models.stats.Skill;
import bo.oei.lenguas.lenguas.models.stats.UserSkillStats;
import bo.oei.lenguas.lenguas.models.stats.UserSkillsByLevel;
import bo.oei.lenguas.lenguas.models.tournament.ThemeTournament;
import bo.oei.lenguas.lenguas.models.tournament.Tournament;
import bo.oei.lenguas.lenguas.models.tournament.TournamentParticipant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModelListUtils {
    public static Version[] toVersionArray(List<Version> list) {
        // Sizing the target array to the list lets toArray fill and return it as a Version[];
        // every to...Array helper below uses the same pattern.
        return list.toArray(new Version[list.size()]);
    }

    public static Level[] toLevelArray(List<Level> list) {
        return list.toArray(new Level[list.size()]);
    }

    public static Theme[] toThemeArray(List<Theme> list) {
        return list.toArray(new Theme[list.size()]);
    }

    public static List<Level> flattenLevels(List<LevelWithTheme> list){
        List<Level> levels = new ArrayList<>();

        // Returns the same Level objects, each changed to hold its themes, in input order.
        for(LevelWithTheme levelWithTheme : list){
            Level level = levelWithTheme.level;
            level.setThemes(levelWithTheme.levelThemes);
            levels.add(level);
        }

        return levels;
    }

    /**
     * Output order follows the restriction map's iteration order; a restriction with no matching
     * lesson count produces no entry.
     */
    public static List<ThemeConsolidated> consolidateThemes(List<ThemeLessonCount> lessonCounts, ThemeRestriction themeRestriction){
        List<ThemeConsolidated> consolidateThemes = new ArrayList<>();

        // Each key is parsed with Integer.valueOf, so a non-numeric key throws
        // NumberFormatException.
        for(Map.Entry<String, Boolean> constraint : themeRestriction.getConstrains().entrySet()) {
            for (Iterator<ThemeLessonCount> iter = lessonCounts.iterator();iter.hasNext();){
                ThemeLessonCount lessonCount = iter.next();
                if (lessonCount.getIdTheme() == Integer.valueOf(constraint.getKey())) {
                    float percentage;
                    // Guards zero lessons so the result is 0 rather than NaN from 0/0; 3 completed
                    // of 4 gives 0.75.
                    if(lessonCount.getLessonCount() > 0)
                        percentage = (lessonCount.getCompletedLessons() * 1.0f) / lessonCount.getLessonCount();
                    else
                        percentage = 0;
                    consolidateThemes.add(new ThemeConsolidated(lessonCount.getIdTheme(), percentage, constraint.getValue()));
                    // Removes the matched count from the caller's list and stops, so each count
                    // pairs with at most one restriction.
                    iter.remove();
                    break;
                }
            }
        }
        return consolidateThemes;
    }

    /**
     * Themes with no consolidated entry keep their current state. Matched entries are removed from
     * the caller's list, so one entry updates at most one theme.
     */
    public static void applyThemeStates(List<Level> levels, List<ThemeConsolidated> consolidatedThemes){
        for(Level level : levels){
            for(Theme theme : level.getThemes()){
                // The loop doesn't stop at a match, so if two entries share a theme id, the later
                // one's values win.
                for (Iterator<ThemeConsolidated> iter = consolidatedThemes.iterator(); iter.hasNext(); ) {
                    ThemeConsolidated themeConstraint = iter.next();
                    if(themeConstraint.getThemeId() == theme.getIdTheme()){
                        theme.setEnabled(themeConstraint.isEnabled());
                        theme.setPercentage(themeConstraint.getPercentage());
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Updates the lessons in place and returns the same list. Lessons without a score are left as
     * they are, and with several scores for one lesson the last one wins.
     */
    public static List<Lesson> applyLessonScores(List<Lesson> lessons, List<LessonScore> scores){
        for(int i = 0; i < lessons.size(); i++) {
            for (LessonScore lessonScore : scores)
                if (lessonScore.getIdLesson() == lessons.get(i).getIdLesson()) {
                    float score = Float.valueOf(lessonScore.getScore()).floatValue();
                    lessons.get(i).setScore(score);
                }
        }
        return lessons;
    }

    public static Lesson[] toLessonArray(List<Lesson> list) {
        return list.toArray(new Lesson[list.size()]);
    }

    public static Club[] toClubArray(List<Club> list) {
        return list.toArray(new Club[list.size()]);
    }

    public static Tournament[] toTournamentArray(List<Tournament> list) {
        return list.toArray(new Tournament[list.size()]);
    }

    public static ThemeTournament[] toThemeTournamentArray(List<ThemeTournament> list) {
        return list.toArray(new ThemeTournament[list.size()]);
    }

    public static TournamentParticipant[] toParticipantArray(List<TournamentParticipant> list){
        return list.toArray(new TournamentParticipant[list.size()]);
    }

    /**
     * Replaces each member's processed skills with its raw skills grouped by level, returning the
     * same list.
     */
    public static List<ClubMemberVersion> processClubMembers(List<ClubMemberVersion> members){
        for(ClubMemberVersion member : members)
            member.setProcessedSkills(groupSkillsByLevel(member.getSkills()));
        return members;
    }

    /**
     * Groups stats by level id: stats for level 1 with types A and B and level 2 with type C give
     * key 1 holding two skills and key 2 holding one.
     */
    private static SparseArray<UserSkillsByLevel> groupSkillsByLevel(List<UserSkillStats> skillStatsList){
        SparseArray<UserSkillsByLevel> levelSkillMap = new SparseArray<>();

        for(UserSkillStats skillStats : skillStatsList){
            // The first stat seen for a level creates the group and supplies its level name.
            if (levelSkillMap.get(skillStats.getIdLevel()) == null) {
                UserSkillsByLevel userSkills = createLevelSkills(skillStats);
                levelSkillMap.put(skillStats.getIdLevel(), userSkills);
            } else {
                levelSkillMap.get(skillStats.getIdLevel()).addSkill(createSkill(skillStats));
            }
        }
        return levelSkillMap;
    }

    private static UserSkillsByLevel createLevelSkills(UserSkillStats skillStats) {
        List<Skill> skills = new ArrayList<>();
        skills.add(createSkill(skillStats));
        return new UserSkillsByLevel(skillStats.getIdLevel(), skillStats.getLevel(), skills);
    }
    private static Skill createSkill(UserSkillStats skillStats) {
        return new Skill(skillStats.getCatSkillType(), skillStats.getCompleted(), skillStats.getTotal());
    }

    public static Integer[] toIntegerArray(int[] intArray){
        Integer[] array = new Integer[intArray.length];

        for(int i=0;i<intArray.length;i++){
            array[i] = intArray[i];
        }
        return array;
    }

    /**
     * A null element throws NullPointerException when unboxed.
     */
    public static int[] toPrimitiveArray(Integer[] integerArray){
        int[] array = new int[integerArray.length];

        for(int i=0;i<integerArray.length;i++){
            array[i] = integerArray[i];
        }
        return array;
    }
}
