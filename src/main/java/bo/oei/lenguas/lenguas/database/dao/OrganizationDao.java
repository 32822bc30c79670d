package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.club.Organization;

import io.reactivex.Single;

/**
 * Interface for dao operations with organizations table.
 */
public interface OrganizationDao {

    void insertAll(Organization... organizations);

    /**
     * Emits the organization with this id, or fails when none exists.
     */
    Single<Organization> getOrganization(int organization);

}
