/*
 * Builds and opens the app's SQLite database through Room. The open helper made here creates
 * eleven tables plus Room's own room_master_table on a fresh install. After a migration it checks
 * each table against the expected columns, foreign keys and indices, and on every open it turns on
 * foreign key enforcement before any registered callback runs. The invalidation tracker watches
 * the same eleven table names, so change observers are tied to this schema. Eleven DAO getters
 * each build their implementation once, lazily, and return that same instance afterwards, while
 * clearAllTables empties all tables in one transaction.
 */
package bo.oei.lenguas.lenguas.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import bo.oei.lenguas.lenguas.database.dao.CardTintecDao;
import bo.oei.lenguas.lenguas.database.dao.CardTintecDaoImpl;
import bo.oei.lenguas.lenguas.database.dao.ClubDao;
import bo.oei.lenguas.lenguas.database.dao.ClubDaoImpl;
import bo.oei.lenguas.lenguas.database.dao.LessonDao;
import bo.oei.lenguas.lenguas.database.dao.LessonDaoImpl;
import bo.oei.lenguas.lenguas.database.dao.LevelDao;
import bo.oei.lenguas.lenguas.database.dao.LevelDaoImpl;
import bo.oei.lenguas.lenguas.database.dao.OrganizationDao;
import bo.oei.lenguas.lenguas.database.dao.OrganizationDaoImpl;
import bo.oei.lenguas.lenguas.database.dao.ThemeDao;
import bo.oei.lenguas.lenguas.database.dao.ThemeDaoImpl;
import bo.oei.lenguas.lenguas.database.dao.ThemeTournamentDao;
import bo.oei.lenguas.lenguas.database.dao.ThemeTournamentDaoImpl;
import bo.oei.lenguas.lenguas.database.dao.TournamentDao;
import bo.oei.lenguas.lenguas.database.dao.TournamentDaoImpl;
import bo.oei.lenguas.lenguas.database.dao.TournamentParticipantDao;
import bo.oei.lenguas.lenguas.database.dao.TournamentParticipantDaoImpl;
import bo.oei.lenguas.lenguas.database.dao.VersionDao;
import bo.oei.lenguas.lenguas.database.dao.VersionDaoImpl;
import bo.oei.lenguas.lenguas.database.dao.WordDao;
import bo.oei.lenguas.lenguas.database.dao.WordDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete Room database that supplies the schema, the change tracker and the DAO instances for
 * the abstract LenguasDatabase; the open helper must be built through createOpenHelper before any
 * DAO touches the database.
 */
@SuppressWarnings("unchecked")
public class LenguasDatabase_Impl extends LenguasDatabase {
    /**
     * Each DAO field starts null and is filled at most once by its getter; volatile lets the
     * unsynchronized first read in a getter see a fully constructed instance published by another
     * thread.
     */
    private volatile WordDao _wordDao;

    private volatile VersionDao _versionDao;

    private volatile LevelDao _levelDao;

    private volatile ThemeDao _themeDao;

    private volatile LessonDao _lessonDao;

    private volatile CardTintecDao _cardTintecDao;

    private volatile ClubDao _clubDao;

    private volatile TournamentDao _tournamentDao;

    private volatile TournamentParticipantDao _tournamentParticipantDao;

    private volatile ThemeTournamentDao _themeTournamentDao;

    /**
     * Last of the eleven lazily built DAOs, one per getter at the end of the class.
     */
    private volatile OrganizationDao _organizationDao;

    /**
     * Called by the RoomDatabase base class during setup; wraps the schema delegate below in a
     * RoomOpenHelper and hands it to the configured SQLite helper factory, so that create, open
     * and migration events on the file drive the delegate's methods.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 5 passed to the delegate is the schema version; Room compares it with the version
        // stored in the file to decide whether to create, migrate or just open. The two strings
        // after the delegate are checked against room_master_table when the database opens, and
        // the first one must match the value inserted at the end of createAllTables.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
            // Runs only when the file has no schema yet, or after dropAllTables during a
            // destructive migration; it creates every table, the four foreign key indices and
            // room_master_table in one pass.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The key here is TEXT, so rows are found by the string id_word and the key does
                // not alias SQLite's rowid; audioRequired and imageRequired cannot be NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `words` (`id_word` TEXT NOT NULL, `grapheme_target` TEXT, `grapheme_source` TEXT, `meaning_target` TEXT, `meaning_source` TEXT, `audioRequired` INTEGER NOT NULL, `imageRequired` INTEGER NOT NULL, `image_path` TEXT, PRIMARY KEY(`id_word`))");
                // The courses table has a single INTEGER key, id_version; dictionary and
                // dictionary_version are NOT NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `courses` (`id_version` INTEGER NOT NULL, `language` TEXT, `detail` TEXT, `cat_version_status` TEXT, `color` TEXT, `image_path` TEXT, `dictionary` INTEGER NOT NULL, `dictionary_version` INTEGER NOT NULL, PRIMARY KEY(`id_version`))");
                // The levels table declares no foreign keys itself but is the parent of themes, so
                // deleting a level removes its themes while foreign keys are enabled.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `levels` (`id_level` INTEGER NOT NULL, `id_version` INTEGER NOT NULL, `id_language` INTEGER NOT NULL, `description` TEXT, `position` INTEGER NOT NULL, PRIMARY KEY(`id_level`))");
                // Deleting a row in levels deletes its themes, and through the lessons key below
                // their lessons too, so one level delete can cascade two tables deep; updating
                // id_level in levels has no action here.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `themes` (`id_theme` INTEGER NOT NULL, `id_level` INTEGER NOT NULL, `id_version` INTEGER NOT NULL, `id_language` INTEGER NOT NULL, `icon_url` TEXT, `description` TEXT, `detail` TEXT, `percentage` REAL, `enabled` INTEGER NOT NULL, PRIMARY KEY(`id_theme`), FOREIGN KEY(`id_level`) REFERENCES `levels`(`id_level`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // Indexes the child column of the foreign key so cascade deletes and lookups by
                // id_level do not scan all of themes.
                _db.execSQL("CREATE  INDEX `index_themes_id_level` ON `themes` (`id_level`)");
                // Each lesson belongs to one theme and is removed with it; score is a nullable
                // REAL, unlike position and id_template.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `lessons` (`id_lesson` INTEGER NOT NULL, `id_theme` INTEGER NOT NULL, `id_template` INTEGER NOT NULL, `position` INTEGER NOT NULL, `icon_url` TEXT, `description` TEXT, `score` REAL, PRIMARY KEY(`id_lesson`), FOREIGN KEY(`id_theme`) REFERENCES `themes`(`id_theme`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // Supports both lookups of a theme's lessons and the cascade from themes.
                _db.execSQL("CREATE  INDEX `index_lessons_id_theme` ON `lessons` (`id_theme`)");
                // The informative_cards table is standalone, with no foreign keys or indices.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `informative_cards` (`id_informative_card` INTEGER NOT NULL, `id_language` INTEGER NOT NULL, `description` TEXT, `body` TEXT, PRIMARY KEY(`id_informative_card`))");
                // The clubs table carries id_organization but declares no foreign key to
                // organizations, so deleting an organization leaves its clubs in place.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `clubs` (`id_club` INTEGER NOT NULL, `id_organization` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `cat_club_type` TEXT, `members` INTEGER NOT NULL, `id_image` INTEGER NOT NULL, `image_path` TEXT, `admin` INTEGER NOT NULL, `language` TEXT, `in_tournament` INTEGER NOT NULL, PRIMARY KEY(`id_club`))");
                // Plain non-unique index, matched exactly by the clubs check in validateMigration.
                _db.execSQL("CREATE  INDEX `index_clubs_id_organization` ON `clubs` (`id_organization`)");
                // The start_date, expiration_date and system_date columns are TEXT, so any SQL
                // ordering or comparison on them is by string; user_active is the only nullable
                // INTEGER here.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tournaments` (`id_tournament` INTEGER NOT NULL, `language` TEXT, `name` TEXT, `description` TEXT, `prize` TEXT, `banner` TEXT, `status` TEXT, `start_date` TEXT, `expiration_date` TEXT, `system_date` TEXT, `cat_tournament_type` TEXT, `cat_tournament_level` TEXT, `cat_prize_type` TEXT, `user_active` INTEGER, `cards_per_round` INTEGER NOT NULL, `lesson_card_points` INTEGER NOT NULL, `user_count` INTEGER NOT NULL, `lesson_points_requirement` INTEGER NOT NULL, `practice_points_requirement` INTEGER NOT NULL, PRIMARY KEY(`id_tournament`))");
                // The tournament_themes table is keyed by id_theme alone and cascades from
                // tournaments; it has no foreign key to themes or levels.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tournament_themes` (`id_theme` INTEGER NOT NULL, `id_tournament` INTEGER NOT NULL, `id_level` INTEGER NOT NULL, `icon_url` TEXT, `description` TEXT, `detail` TEXT, PRIMARY KEY(`id_theme`), FOREIGN KEY(`id_tournament`) REFERENCES `tournaments`(`id_tournament`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // Index on the tournament key, used by the cascade and by lookups of a
                // tournament's themes.
                _db.execSQL("CREATE  INDEX `index_tournament_themes_id_tournament` ON `tournament_themes` (`id_tournament`)");
                // The organizations table has no foreign keys and no indices.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `organizations` (`id_organization` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `cat_organization_type` TEXT, `cat_municipio` TEXT, `municipio` TEXT, `image_url` TEXT, PRIMARY KEY(`id_organization`))");
                // Participants are deleted together with their tournament while foreign keys are
                // enabled.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tournament_participants` (`id_participant` INTEGER NOT NULL, `id_tournament` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `image` TEXT, PRIMARY KEY(`id_participant`), FOREIGN KEY(`id_tournament`) REFERENCES `tournaments`(`id_tournament`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // Fourth and last foreign key index; validateMigration expects exactly this name.
                _db.execSQL("CREATE  INDEX `index_tournament_participants_id_tournament` ON `tournament_participants` (`id_tournament`)");
                // Room's bookkeeping table; it is created last, after all entity tables exist.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Fixed row id 42 holds the schema hash; INSERT OR REPLACE overwrites any earlier
                // row so exactly one hash is stored.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"09bf47b8b34c926ca23fdf07798b3d10\")");
            }

            // Used for a destructive migration; it drops only the eleven entity tables, and
            // createAllTables then rebuilds them together with the hash row.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // The drops run with parent tables such as levels before their children, which
                // SQLite allows because DROP TABLE does not check the foreign keys of other tables
                // that remain.
                _db.execSQL("DROP TABLE IF EXISTS `words`");
                _db.execSQL("DROP TABLE IF EXISTS `courses`");
                _db.execSQL("DROP TABLE IF EXISTS `levels`");
                _db.execSQL("DROP TABLE IF EXISTS `themes`");
                _db.execSQL("DROP TABLE IF EXISTS `lessons`");
                _db.execSQL("DROP TABLE IF EXISTS `informative_cards`");
                _db.execSQL("DROP TABLE IF EXISTS `clubs`");
                _db.execSQL("DROP TABLE IF EXISTS `tournaments`");
                _db.execSQL("DROP TABLE IF EXISTS `tournament_themes`");
                _db.execSQL("DROP TABLE IF EXISTS `organizations`");
                _db.execSQL("DROP TABLE IF EXISTS `tournament_participants`");
            }

            // Runs once, right after createAllTables on a new file, and forwards the event to each
            // registered callback in registration order.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks stays null when no callbacks were registered, so the loop is skipped
                // instead of failing.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Runs on every open, after any create or migration step, so the setup below applies
            // to fresh and upgraded files alike.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the connection in the base class so its transaction and query helpers act
                // on this database.
                mDatabase = _db;
                _db.execSQL("PRAGMA foreign_keys = ON");
                // Sets up change tracking on this connection before callbacks run, so writes made
                // by a callback can already reach observers.
                internalInitInvalidationTracker(_db);
                // User onOpen callbacks come last, after foreign keys and tracking are in place.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Compares each table on disk with the schema the entities expect and fails on any mismatch.
            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Column map for words; each Column takes name, SQL type, not-null flag and
                // primary key position. For example, id_word is TEXT, not null, position 1 (first
                // key column), while grapheme_target is nullable with position 0 (not in the key).
                final HashMap<String, TableInfo.Column> _columnsWordsTable = new HashMap<String, TableInfo.Column>(8);
                _columnsWordsTable.put("id_word", new TableInfo.Column("id_word", "TEXT", true, 1));
                _columnsWordsTable.put("grapheme_target", new TableInfo.Column("grapheme_target", "TEXT", false, 0));
                _columnsWordsTable.put("grapheme_source", new TableInfo.Column("grapheme_source", "TEXT", false, 0));
                _columnsWordsTable.put("meaning_target", new TableInfo.Column("meaning_target", "TEXT", false, 0));
                _columnsWordsTable.put("meaning_source", new TableInfo.Column("meaning_source", "TEXT", false, 0));
                _columnsWordsTable.put("audioRequired", new TableInfo.Column("audioRequired", "INTEGER", true, 0));
                _columnsWordsTable.put("imageRequired", new TableInfo.Column("imageRequired", "INTEGER", true, 0));
                _columnsWordsTable.put("image_path", new TableInfo.Column("image_path", "TEXT", false, 0));
                // words has no foreign keys or indices, so both sets stay empty; a table on disk
                // that had gained one would fail the comparison.
                final HashSet<TableInfo.ForeignKey> _foreignKeysWordsTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWordsTable = new HashSet<TableInfo.Index>(0);
                // Expected shape of words, built from the same names and types as the CREATE
                // statement in createAllTables.
                final TableInfo _infoWordsTable = new TableInfo("words", _columnsWordsTable, _foreignKeysWordsTable, _indicesWordsTable);
                // Reads the actual columns, foreign keys and indices of words from the open file.
                final TableInfo _existingWordsTable = TableInfo.read(_db, "words");
                // Any difference, such as a column left nullable by a hand-written migration,
                // aborts opening with an IllegalStateException that prints both shapes.
                if (! _infoWordsTable.equals(_existingWordsTable)) {
                    throw new IllegalStateException("Migration didn't properly handle words(bo.oei.lenguas.lenguas.models.game.Word).\n"
                            + " Expected:\n" + _infoWordsTable + "\n"
                            + " Found:\n" + _existingWordsTable);
                }
                // Same check for courses; the id_version key is position 1 and both dictionary
                // columns must be NOT NULL INTEGER.
                final HashMap<String, TableInfo.Column> _columnsCoursesTable = new HashMap<String, TableInfo.Column>(8);
                _columnsCoursesTable.put("id_version", new TableInfo.Column("id_version", "INTEGER", true, 1));
                _columnsCoursesTable.put("language", new TableInfo.Column("language", "TEXT", false, 0));
                _columnsCoursesTable.put("detail", new TableInfo.Column("detail", "TEXT", false, 0));
                _columnsCoursesTable.put("cat_version_status", new TableInfo.Column("cat_version_status", "TEXT", false, 0));
                _columnsCoursesTable.put("color", new TableInfo.Column("color", "TEXT", false, 0));
                _columnsCoursesTable.put("image_path", new TableInfo.Column("image_path", "TEXT", false, 0));
                // A migration that added dictionary without NOT NULL would make this column differ
                // from the one on disk and fail the check.
                _columnsCoursesTable.put("dictionary", new TableInfo.Column("dictionary", "INTEGER", true, 0));
                _columnsCoursesTable.put("dictionary_version", new TableInfo.Column("dictionary_version", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCoursesTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCoursesTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCoursesTable = new TableInfo("courses", _columnsCoursesTable, _foreignKeysCoursesTable, _indicesCoursesTable);
                final TableInfo _existingCoursesTable = TableInfo.read(_db, "courses");
                if (! _infoCoursesTable.equals(_existingCoursesTable)) {
                    throw new IllegalStateException("Migration didn't properly handle courses(bo.oei.lenguas.lenguas.models.game.Version).\n"
                            + " Expected:\n" + _infoCoursesTable + "\n"
                            + " Found:\n" + _existingCoursesTable);
                }
                // levels: id_level is the key; id_version, id_language and position must be NOT
                // NULL integers.
                final HashMap<String, TableInfo.Column> _columnsLevelsTable = new HashMap<String, TableInfo.Column>(5);
                _columnsLevelsTable.put("id_level", new TableInfo.Column("id_level", "INTEGER", true, 1));
                _columnsLevelsTable.put("id_version", new TableInfo.Column("id_version", "INTEGER", true, 0));
                _columnsLevelsTable.put("id_language", new TableInfo.Column("id_language", "INTEGER", true, 0));
                _columnsLevelsTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsLevelsTable.put("position", new TableInfo.Column("position", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLevelsTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLevelsTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLevelsTable = new TableInfo("levels", _columnsLevelsTable, _foreignKeysLevelsTable, _indicesLevelsTable);
                final TableInfo _existingLevelsTable = TableInfo.read(_db, "levels");
                if (! _infoLevelsTable.equals(_existingLevelsTable)) {
                    throw new IllegalStateException("Migration didn't properly handle levels(bo.oei.lenguas.lenguas.models.game.Level).\n"
                            + " Expected:\n" + _infoLevelsTable + "\n"
                            + " Found:\n" + _existingLevelsTable);
                }
                // themes: nine columns, one foreign key and one index must all match.
                final HashMap<String, TableInfo.Column> _columnsThemesTable = new HashMap<String, TableInfo.Column>(9);
                _columnsThemesTable.put("id_theme", new TableInfo.Column("id_theme", "INTEGER", true, 1));
                _columnsThemesTable.put("id_level", new TableInfo.Column("id_level", "INTEGER", true, 0));
                _columnsThemesTable.put("id_version", new TableInfo.Column("id_version", "INTEGER", true, 0));
                _columnsThemesTable.put("id_language", new TableInfo.Column("id_language", "INTEGER", true, 0));
                _columnsThemesTable.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0));
                _columnsThemesTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsThemesTable.put("detail", new TableInfo.Column("detail", "TEXT", false, 0));
                // percentage is expected as a nullable REAL, the same as in the CREATE statement.
                _columnsThemesTable.put("percentage", new TableInfo.Column("percentage", "REAL", false, 0));
                _columnsThemesTable.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0));
                // Expected foreign key set for themes, holding the single link to levels.
                final HashSet<TableInfo.ForeignKey> _foreignKeysThemesTable = new HashSet<TableInfo.ForeignKey>(1);
                // ForeignKey arguments are the parent table, the ON DELETE action, the ON UPDATE
                // action, the child columns and the parent columns, here levels, CASCADE, NO
                // ACTION, id_level and id_level.
                _foreignKeysThemesTable.add(new TableInfo.ForeignKey("levels", "CASCADE", "NO ACTION",Arrays.asList("id_level"),Arrays.asList("id_level")));
                final HashSet<TableInfo.Index> _indicesThemesTable = new HashSet<TableInfo.Index>(1);
                // Index arguments are name, unique flag and columns; a migration that created this
                // index as unique or under another name would fail.
                _indicesThemesTable.add(new TableInfo.Index("index_themes_id_level", false, Arrays.asList("id_level")));
                final TableInfo _infoThemesTable = new TableInfo("themes", _columnsThemesTable, _foreignKeysThemesTable, _indicesThemesTable);
                final TableInfo _existingThemesTable = TableInfo.read(_db, "themes");
                if (! _infoThemesTable.equals(_existingThemesTable)) {
                    throw new IllegalStateException("Migration didn't properly handle themes(bo.oei.lenguas.lenguas.models.game.Theme).\n"
                            + " Expected:\n" + _infoThemesTable + "\n"
                            + " Found:\n" + _existingThemesTable);
                }
                // lessons: seven columns, with score a nullable REAL.
                final HashMap<String, TableInfo.Column> _columnsLessonsTable = new HashMap<String, TableInfo.Column>(7);
                _columnsLessonsTable.put("id_lesson", new TableInfo.Column("id_lesson", "INTEGER", true, 1));
                _columnsLessonsTable.put("id_theme", new TableInfo.Column("id_theme", "INTEGER", true, 0));
                _columnsLessonsTable.put("id_template", new TableInfo.Column("id_template", "INTEGER", true, 0));
                _columnsLessonsTable.put("position", new TableInfo.Column("position", "INTEGER", true, 0));
                _columnsLessonsTable.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0));
                _columnsLessonsTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsLessonsTable.put("score", new TableInfo.Column("score", "REAL", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLessonsTable = new HashSet<TableInfo.ForeignKey>(1);
                // lessons cascades from themes on delete, mirroring the CREATE statement.
                _foreignKeysLessonsTable.add(new TableInfo.ForeignKey("themes", "CASCADE", "NO ACTION",Arrays.asList("id_theme"),Arrays.asList("id_theme")));
                final HashSet<TableInfo.Index> _indicesLessonsTable = new HashSet<TableInfo.Index>(1);
                // Expected index for the lessons foreign key; name and column must match exactly.
                _indicesLessonsTable.add(new TableInfo.Index("index_lessons_id_theme", false, Arrays.asList("id_theme")));
                final TableInfo _infoLessonsTable = new TableInfo("lessons", _columnsLessonsTable, _foreignKeysLessonsTable, _indicesLessonsTable);
                final TableInfo _existingLessonsTable = TableInfo.read(_db, "lessons");
                if (! _infoLessonsTable.equals(_existingLessonsTable)) {
                    throw new IllegalStateException("Migration didn't properly handle lessons(bo.oei.lenguas.lenguas.models.game.Lesson).\n"
                            + " Expected:\n" + _infoLessonsTable + "\n"
                            + " Found:\n" + _existingLessonsTable);
                }
                // informative_cards: four columns and no constraints beyond the key.
                final HashMap<String, TableInfo.Column> _columnsInformativeCardsTable = new HashMap<String, TableInfo.Column>(4);
                _columnsInformativeCardsTable.put("id_informative_card", new TableInfo.Column("id_informative_card", "INTEGER", true, 1));
                _columnsInformativeCardsTable.put("id_language", new TableInfo.Column("id_language", "INTEGER", true, 0));
                _columnsInformativeCardsTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsInformativeCardsTable.put("body", new TableInfo.Column("body", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysInformativeCardsTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesInformativeCardsTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoInformativeCardsTable = new TableInfo("informative_cards", _columnsInformativeCardsTable, _foreignKeysInformativeCardsTable, _indicesInformativeCardsTable);
                final TableInfo _existingInformativeCardsTable = TableInfo.read(_db, "informative_cards");
                if (! _infoInformativeCardsTable.equals(_existingInformativeCardsTable)) {
                    throw new IllegalStateException("Migration didn't properly handle informative_cards(bo.oei.lenguas.lenguas.models.game.CardTintec).\n"
                            + " Expected:\n" + _infoInformativeCardsTable + "\n"
                            + " Found:\n" + _existingInformativeCardsTable);
                }
                // clubs: eleven columns; members, id_image, admin and in_tournament must be NOT
                // NULL integers.
                final HashMap<String, TableInfo.Column> _columnsClubsTable = new HashMap<String, TableInfo.Column>(11);
                _columnsClubsTable.put("id_club", new TableInfo.Column("id_club", "INTEGER", true, 1));
                _columnsClubsTable.put("id_organization", new TableInfo.Column("id_organization", "INTEGER", true, 0));
                _columnsClubsTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsClubsTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsClubsTable.put("cat_club_type", new TableInfo.Column("cat_club_type", "TEXT", false, 0));
                _columnsClubsTable.put("members", new TableInfo.Column("members", "INTEGER", true, 0));
                _columnsClubsTable.put("id_image", new TableInfo.Column("id_image", "INTEGER", true, 0));
                _columnsClubsTable.put("image_path", new TableInfo.Column("image_path", "TEXT", false, 0));
                _columnsClubsTable.put("admin", new TableInfo.Column("admin", "INTEGER", true, 0));
                _columnsClubsTable.put("language", new TableInfo.Column("language", "TEXT", false, 0));
                _columnsClubsTable.put("in_tournament", new TableInfo.Column("in_tournament", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysClubsTable = new HashSet<TableInfo.ForeignKey>(0);
                // clubs expects one index but an empty foreign key set, matching the table
                // definition.
                final HashSet<TableInfo.Index> _indicesClubsTable = new HashSet<TableInfo.Index>(1);
                _indicesClubsTable.add(new TableInfo.Index("index_clubs_id_organization", false, Arrays.asList("id_organization")));
                final TableInfo _infoClubsTable = new TableInfo("clubs", _columnsClubsTable, _foreignKeysClubsTable, _indicesClubsTable);
                final TableInfo _existingClubsTable = TableInfo.read(_db, "clubs");
                if (! _infoClubsTable.equals(_existingClubsTable)) {
                    throw new IllegalStateException("Migration didn't properly handle clubs(bo.oei.lenguas.lenguas.models.club.Club).\n"
                            + " Expected:\n" + _infoClubsTable + "\n"
                            + " Found:\n" + _existingClubsTable);
                }
                // tournaments: nineteen columns and no foreign keys or indices.
                final HashMap<String, TableInfo.Column> _columnsTournamentsTable = new HashMap<String, TableInfo.Column>(19);
                _columnsTournamentsTable.put("id_tournament", new TableInfo.Column("id_tournament", "INTEGER", true, 1));
                _columnsTournamentsTable.put("language", new TableInfo.Column("language", "TEXT", false, 0));
                _columnsTournamentsTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsTournamentsTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsTournamentsTable.put("prize", new TableInfo.Column("prize", "TEXT", false, 0));
                _columnsTournamentsTable.put("banner", new TableInfo.Column("banner", "TEXT", false, 0));
                _columnsTournamentsTable.put("status", new TableInfo.Column("status", "TEXT", false, 0));
                _columnsTournamentsTable.put("start_date", new TableInfo.Column("start_date", "TEXT", false, 0));
                _columnsTournamentsTable.put("expiration_date", new TableInfo.Column("expiration_date", "TEXT", false, 0));
                _columnsTournamentsTable.put("system_date", new TableInfo.Column("system_date", "TEXT", false, 0));
                _columnsTournamentsTable.put("cat_tournament_type", new TableInfo.Column("cat_tournament_type", "TEXT", false, 0));
                _columnsTournamentsTable.put("cat_tournament_level", new TableInfo.Column("cat_tournament_level", "TEXT", false, 0));
                _columnsTournamentsTable.put("cat_prize_type", new TableInfo.Column("cat_prize_type", "TEXT", false, 0));
                // user_active is expected as a nullable INTEGER, unlike the five count and points
                // columns after it.
                _columnsTournamentsTable.put("user_active", new TableInfo.Column("user_active", "INTEGER", false, 0));
                _columnsTournamentsTable.put("cards_per_round", new TableInfo.Column("cards_per_round", "INTEGER", true, 0));
                _columnsTournamentsTable.put("lesson_card_points", new TableInfo.Column("lesson_card_points", "INTEGER", true, 0));
                _columnsTournamentsTable.put("user_count", new TableInfo.Column("user_count", "INTEGER", true, 0));
                _columnsTournamentsTable.put("lesson_points_requirement", new TableInfo.Column("lesson_points_requirement", "INTEGER", true, 0));
                _columnsTournamentsTable.put("practice_points_requirement", new TableInfo.Column("practice_points_requirement", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTournamentsTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTournamentsTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTournamentsTable = new TableInfo("tournaments", _columnsTournamentsTable, _foreignKeysTournamentsTable, _indicesTournamentsTable);
                final TableInfo _existingTournamentsTable = TableInfo.read(_db, "tournaments");
                if (! _infoTournamentsTable.equals(_existingTournamentsTable)) {
                    throw new IllegalStateException("Migration didn't properly handle tournaments(bo.oei.lenguas.lenguas.models.tournament.Tournament).\n"
                            + " Expected:\n" + _infoTournamentsTable + "\n"
                            + " Found:\n" + _existingTournamentsTable);
                }
                // tournament_themes: six columns, keyed by id_theme.
                final HashMap<String, TableInfo.Column> _columnsTournamentThemesTable = new HashMap<String, TableInfo.Column>(6);
                _columnsTournamentThemesTable.put("id_theme", new TableInfo.Column("id_theme", "INTEGER", true, 1));
                _columnsTournamentThemesTable.put("id_tournament", new TableInfo.Column("id_tournament", "INTEGER", true, 0));
                _columnsTournamentThemesTable.put("id_level", new TableInfo.Column("id_level", "INTEGER", true, 0));
                _columnsTournamentThemesTable.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0));
                _columnsTournamentThemesTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsTournamentThemesTable.put("detail", new TableInfo.Column("detail", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTournamentThemesTable = new HashSet<TableInfo.ForeignKey>(1);
                // The link to tournaments is expected with CASCADE on delete and NO ACTION on
                // update.
                _foreignKeysTournamentThemesTable.add(new TableInfo.ForeignKey("tournaments", "CASCADE", "NO ACTION",Arrays.asList("id_tournament"),Arrays.asList("id_tournament")));
                final HashSet<TableInfo.Index> _indicesTournamentThemesTable = new HashSet<TableInfo.Index>(1);
                _indicesTournamentThemesTable.add(new TableInfo.Index("index_tournament_themes_id_tournament", false, Arrays.asList("id_tournament")));
                final TableInfo _infoTournamentThemesTable = new TableInfo("tournament_themes", _columnsTournamentThemesTable, _foreignKeysTournamentThemesTable, _indicesTournamentThemesTable);
                final TableInfo _existingTournamentThemesTable = TableInfo.read(_db, "tournament_themes");
                if (! _infoTournamentThemesTable.equals(_existingTournamentThemesTable)) {
                    throw new IllegalStateException("Migration didn't properly handle tournament_themes(bo.oei.lenguas.lenguas.models.tournament.ThemeTournament).\n"
                            + " Expected:\n" + _infoTournamentThemesTable + "\n"
                            + " Found:\n" + _existingTournamentThemesTable);
                }
                // organizations: seven columns, all nullable TEXT except the key.
                final HashMap<String, TableInfo.Column> _columnsOrganizationsTable = new HashMap<String, TableInfo.Column>(7);
                _columnsOrganizationsTable.put("id_organization", new TableInfo.Column("id_organization", "INTEGER", true, 1));
                _columnsOrganizationsTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsOrganizationsTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsOrganizationsTable.put("cat_organization_type", new TableInfo.Column("cat_organization_type", "TEXT", false, 0));
                _columnsOrganizationsTable.put("cat_municipio", new TableInfo.Column("cat_municipio", "TEXT", false, 0));
                _columnsOrganizationsTable.put("municipio", new TableInfo.Column("municipio", "TEXT", false, 0));
                _columnsOrganizationsTable.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysOrganizationsTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesOrganizationsTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoOrganizationsTable = new TableInfo("organizations", _columnsOrganizationsTable, _foreignKeysOrganizationsTable, _indicesOrganizationsTable);
                final TableInfo _existingOrganizationsTable = TableInfo.read(_db, "organizations");
                if (! _infoOrganizationsTable.equals(_existingOrganizationsTable)) {
                    throw new IllegalStateException("Migration didn't properly handle organizations(bo.oei.lenguas.lenguas.models.club.Organization).\n"
                            + " Expected:\n" + _infoOrganizationsTable + "\n"
                            + " Found:\n" + _existingOrganizationsTable);
                }
                // tournament_participants: last table checked; a mismatch here still stops the
                // open even though all other tables passed.
                final HashMap<String, TableInfo.Column> _columnsTournamentParticipantsTable = new HashMap<String, TableInfo.Column>(5);
                _columnsTournamentParticipantsTable.put("id_participant", new TableInfo.Column("id_participant", "INTEGER", true, 1));
                _columnsTournamentParticipantsTable.put("id_tournament", new TableInfo.Column("id_tournament", "INTEGER", true, 0));
                _columnsTournamentParticipantsTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsTournamentParticipantsTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsTournamentParticipantsTable.put("image", new TableInfo.Column("image", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTournamentParticipantsTable = new HashSet<TableInfo.ForeignKey>(1);
                // Same cascade rule to tournaments as tournament_themes, on id_tournament.
                _foreignKeysTournamentParticipantsTable.add(new TableInfo.ForeignKey("tournaments", "CASCADE", "NO ACTION",Arrays.asList("id_tournament"),Arrays.asList("id_tournament")));
                final HashSet<TableInfo.Index> _indicesTournamentParticipantsTable = new HashSet<TableInfo.Index>(1);
                _indicesTournamentParticipantsTable.add(new TableInfo.Index("index_tournament_participants_id_tournament", false, Arrays.asList("id_tournament")));
                final TableInfo _infoTournamentParticipantsTable = new TableInfo("tournament_participants", _columnsTournamentParticipantsTable, _foreignKeysTournamentParticipantsTable, _indicesTournamentParticipantsTable);
                final TableInfo _existingTournamentParticipantsTable = TableInfo.read(_db, "tournament_participants");
                if (! _infoTournamentParticipantsTable.equals(_existingTournamentParticipantsTable)) {
                    throw new IllegalStateException("Migration didn't properly handle tournament_participants(bo.oei.lenguas.lenguas.models.tournament.TournamentParticipant).\n"
                            + " Expected:\n" + _infoTournamentParticipantsTable + "\n"
                            + " Found:\n" + _existingTournamentParticipantsTable);
                }
            }
        }, "09bf47b8b34c926ca23fdf07798b3d10", "e279cd5abcf895cd34164a89250905bd");
        // The context and name come from the Room configuration; the RoomOpenHelper is the
        // callback, so the SQLite helper's create, upgrade and open events reach the delegate
        // above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openHelper)
                .build();
        // The factory from the configuration builds the helper; the file itself is opened later,
        // on the first readable or writable database request.
        final SupportSQLiteOpenHelper _db = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _db;
    }

    /**
     * The table names passed here are the ones observers can subscribe to, so a table added to
     * createAllTables must also be added here to report changes.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "words","courses","levels","themes","lessons","informative_cards","clubs","tournaments","tournament_themes","organizations","tournament_participants");
    }

    /**
     * Empties every table in one transaction, leaving the schema and room_master_table in place.
     * Foreign key checks are deferred to the commit (or switched off before Lollipop), so the
     * order of the deletes does not matter.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because deleting every row and vacuuming can
        // block for a long time.
        super.assertNotMainThread();
        // Opens the database if needed, which runs onOpen and enables foreign keys before the
        // deletes.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // Lollipop is API 21; from there on, foreign key checks are deferred inside the
        // transaction instead of being switched off.
        boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            // All eleven deletes share this transaction, so a failure partway rolls back every one
            // of them.
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                // defer_foreign_keys only lasts until the current transaction ends, so it has to
                // be set after beginTransaction; checks then run at commit, when every table is
                // already empty.
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // Deletes follow the same table order as createAllTables, which puts parents such as
            // levels before themes and lessons; with checks deferred or off, that order causes no
            // constraint failure.
            _db.execSQL("DELETE FROM `words`");
            _db.execSQL("DELETE FROM `courses`");
            _db.execSQL("DELETE FROM `levels`");
            _db.execSQL("DELETE FROM `themes`");
            _db.execSQL("DELETE FROM `lessons`");
            _db.execSQL("DELETE FROM `informative_cards`");
            _db.execSQL("DELETE FROM `clubs`");
            _db.execSQL("DELETE FROM `tournaments`");
            _db.execSQL("DELETE FROM `tournament_themes`");
            _db.execSQL("DELETE FROM `organizations`");
            _db.execSQL("DELETE FROM `tournament_participants`");
            // Marks the transaction for commit; without reaching this line, endTransaction rolls
            // all deletes back.
            super.setTransactionSuccessful();
        } finally {
            // Ends the transaction in every case, committing on success or rolling back after an
            // exception.
            super.endTransaction();
            // Restores foreign key enforcement on older versions, even when a delete threw.
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // Forces a full write-ahead log checkpoint so deleted pages leave the log file; the
            // cursor is closed at once because only the side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so when the caller holds an outer
            // transaction the file is left unshrunk rather than failing.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * First call creates the WordDaoImpl bound to this database; later calls return the same
     * object.
     */
    @Override
    public WordDao getWordDao() {
        // Fast path without locking once the field is set; this read relies on the volatile field.
        if (_wordDao != null) {
            return _wordDao;
        } else {
            // Locks on the database instance, so all eleven getters share one lock.
            synchronized(this) {
                // Checked again inside the lock because another thread may have created the DAO
                // between the first check and acquiring the lock; without it, two instances could
                // be built.
                if(_wordDao == null) {
                    _wordDao = new WordDaoImpl(this);
                }
                // Returns from inside the lock, so the caller gets the instance that won the race.
                return _wordDao;
            }
        }
    }

    /**
     * Same lazy single-instance pattern as getWordDao, for VersionDaoImpl.
     */
    @Override
    public VersionDao getVersionDao() {
        if (_versionDao != null) {
            return _versionDao;
        } else {
            synchronized(this) {
                if(_versionDao == null) {
                    _versionDao = new VersionDaoImpl(this);
                }
                return _versionDao;
            }
        }
    }

    /**
     * Lazily creates one LevelDaoImpl under the shared lock.
     */
    @Override
    public LevelDao getLevelDao() {
        if (_levelDao != null) {
            return _levelDao;
        } else {
            synchronized(this) {
                if(_levelDao == null) {
                    _levelDao = new LevelDaoImpl(this);
                }
                return _levelDao;
            }
        }
    }

    /**
     * Lazily creates one ThemeDaoImpl; rows deleted through it cascade to lessons while foreign
     * keys are on.
     */
    @Override
    public ThemeDao getThemeDao() {
        if (_themeDao != null) {
            return _themeDao;
        } else {
            synchronized(this) {
                if(_themeDao == null) {
                    _themeDao = new ThemeDaoImpl(this);
                }
                return _themeDao;
            }
        }
    }

    /**
     * Lazily creates one LessonDaoImpl under the shared lock.
     */
    @Override
    public LessonDao getLessonDao() {
        if (_lessonDao != null) {
            return _lessonDao;
        } else {
            synchronized(this) {
                if(_lessonDao == null) {
                    _lessonDao = new LessonDaoImpl(this);
                }
                return _lessonDao;
            }
        }
    }

    /**
     * Lazily creates one CardTintecDaoImpl under the shared lock.
     */
    @Override
    public CardTintecDao getCardTintecDao() {
        if (_cardTintecDao != null) {
            return _cardTintecDao;
        } else {
            synchronized(this) {
                if(_cardTintecDao == null) {
                    _cardTintecDao = new CardTintecDaoImpl(this);
                }
                return _cardTintecDao;
            }
        }
    }

    /**
     * Lazily creates one ClubDaoImpl under the shared lock.
     */
    @Override
    public ClubDao getClubDao() {
        if (_clubDao != null) {
            return _clubDao;
        } else {
            synchronized(this) {
                if(_clubDao == null) {
                    _clubDao = new ClubDaoImpl(this);
                }
                return _clubDao;
            }
        }
    }

    /**
     * Lazily creates one TournamentDaoImpl; tournament deletes cascade to tournament_themes and
     * tournament_participants.
     */
    @Override
    public TournamentDao getTournamentDao() {
        if (_tournamentDao != null) {
            return _tournamentDao;
        } else {
            synchronized(this) {
                if(_tournamentDao == null) {
                    _tournamentDao = new TournamentDaoImpl(this);
                }
                return _tournamentDao;
            }
        }
    }

    /**
     * Lazily creates one TournamentParticipantDaoImpl under the shared lock.
     */
    @Override
    public TournamentParticipantDao getTournamentParticipantDao() {
        if (_tournamentParticipantDao != null) {
            return _tournamentParticipantDao;
        } else {
            synchronized(this) {
                if(_tournamentParticipantDao == null) {
                    _tournamentParticipantDao = new TournamentParticipantDaoImpl(this);
                }
                return _tournamentParticipantDao;
            }
        }
    }

    /**
     * Lazily creates one ThemeTournamentDaoImpl under the shared lock.
     */
    @Override
    public ThemeTournamentDao getThemeTournamentDao() {
        if (_themeTournamentDao != null) {
            return _themeTournamentDao;
        } else {
            synchronized(this) {
                if(_themeTournamentDao == null) {
                    _themeTournamentDao = new ThemeTournamentDaoImpl(this);
                }
                return _themeTournamentDao;
            }
        }
    }

    /**
     * Lazily creates one OrganizationDaoImpl; the last of the eleven getters, all following the
     * same double-checked pattern.
     */
    @Override
    public OrganizationDao getOrganizationDao() {
        if (_organizationDao != null) {
            return _organizationDao;
        } else {
            synchronized(this) {
                if(_organizationDao == null) {
                    _organizationDao = new OrganizationDaoImpl(this);
                }
                return _organizationDao;
            }
        }
    }
}
