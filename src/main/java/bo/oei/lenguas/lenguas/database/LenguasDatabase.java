/*
 * An abstract RoomDatabase whose abstract getters each hand out one data-access object: words,
 * versions, levels, themes, lessons, cards, clubs, tournaments, tournament participants,
 * theme–tournament links and organizations. Each DAO implementation shown takes a RoomDatabase in
 * its constructor and sends its queries and transactions through it. Code that needs stored data
 * reaches every table through one of these getters.
 */
package bo.oei.lenguas.lenguas.database;

import android.arch.persistence.room.RoomDatabase;

import bo.oei.lenguas.lenguas.database.dao.CardTintecDao;
import bo.oei.lenguas.lenguas.database.dao.ClubDao;
import bo.oei.lenguas.lenguas.database.dao.LessonDao;
import bo.oei.lenguas.lenguas.database.dao.LevelDao;
import bo.oei.lenguas.lenguas.database.dao.OrganizationDao;
import bo.oei.lenguas.lenguas.database.dao.ThemeDao;
import bo.oei.lenguas.lenguas.database.dao.ThemeTournamentDao;
import bo.oei.lenguas.lenguas.database.dao.TournamentDao;
import bo.oei.lenguas.lenguas.database.dao.TournamentParticipantDao;
import bo.oei.lenguas.lenguas.database.dao.VersionDao;
import bo.oei.lenguas.lenguas.database.dao.WordDao;

public abstract class LenguasDatabase extends RoomDatabase {

    public abstract WordDao getWordDao();
    public abstract VersionDao getVersionDao();
    public abstract LevelDao getLevelDao();
    public abstract ThemeDao getThemeDao();
    public abstract LessonDao getLessonDao();
    public abstract CardTintecDao getCardTintecDao();
    public abstract ClubDao getClubDao();
    public abstract TournamentDao getTournamentDao();
    public abstract TournamentParticipantDao getTournamentParticipantDao();
    public abstract ThemeTournamentDao getThemeTournamentDao();
    public abstract OrganizationDao getOrganizationDao();
}
