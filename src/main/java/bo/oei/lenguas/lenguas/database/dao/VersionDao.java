package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.game.Version;

import io.reactivex.f_2;

import java.util.List;

/**
 * Course versions live in the courses table; loadVersions lists the highest id_version first.
 */
public interface VersionDao {

    void insertVersions(Version... versions);

    f_2<List<Version>> loadVersions();

    void deleteAllVersions();
}
