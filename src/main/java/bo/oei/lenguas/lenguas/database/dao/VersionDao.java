package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.game.Version;

import io.reactivex.Single;

import java.util.List;

/**
 * Course versions live in the courses table; getVersions lists the highest id_version first.
 */
public interface VersionDao {

    void insertAll(Version... versions);

    Single<List<Version>> getVersions();

    void deleteAll();
}
