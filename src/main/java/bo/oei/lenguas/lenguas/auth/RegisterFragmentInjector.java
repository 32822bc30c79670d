/*
 * A static setter that assigns RegisterFragment's package-private dataManager, the repository its
 * registration request uses.
 */
package bo.oei.lenguas.lenguas.auth;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

public final class RegisterFragmentInjector {
    public static void injectDataManager(RegisterFragment fragment, LenguasRepository dataManager) {
        fragment.dataManager = dataManager;
    }
}
