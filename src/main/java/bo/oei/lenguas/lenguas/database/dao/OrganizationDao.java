package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.club.Organization;

import io.reactivex.Maybe;

/**
 * Interface for dao operations with organizations table.
 */
public interface OrganizationDao {

    void insert(Organization... organizations);

    /**
     * Emits the organization with this id, or completes empty when none exists.
     */
    Maybe<Organization> getOrganization(int organization);

}
