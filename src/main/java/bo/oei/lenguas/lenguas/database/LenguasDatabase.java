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

/**
 * Accessor names do not follow their types: getTemplateDao returns WordDao, getProgressDao
 * TournamentDao, getScoreDao TournamentParticipantDao, getTournamentDao OrganizationDao. Go by the
 * return type.
 */
public abstract class LenguasDatabase extends RoomDatabase {

    public abstract WordDao getTemplateDao();
    public abstract VersionDao getVersionDao();
    public abstract LevelDao getLevelDao();
    public abstract ThemeDao getThemeDao();
    public abstract LessonDao getLessonDao();
    public abstract CardTintecDao getCardTintecDao();
    public abstract ClubDao getClubDao();
    public abstract TournamentDao getProgressDao();
    public abstract TournamentParticipantDao getScoreDao();
    public abstract ThemeTournamentDao getAchievementDao();
    public abstract OrganizationDao getTournamentDao();
}
