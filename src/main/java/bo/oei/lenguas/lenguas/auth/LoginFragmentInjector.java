/*
 * Static setter that writes the fragment's package-visible repository field directly.
 */
package bo.oei.lenguas.lenguas.auth;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

public final class LoginFragmentInjector {
    public static void setRepository(LoginFragment instance, LenguasRepository repository) {
        instance.repository = repository;
    }
}
