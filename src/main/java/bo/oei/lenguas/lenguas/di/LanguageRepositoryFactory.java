/*
 * Supplies a WebRepository built from Gson, shared preferences and a LenguasApi taken from three
 * providers. get() leads to the instance method and then the static provider overload, which
 * resolves the providers in that order. The static value overload then calls
 * AppModule.provideLanguageRepository and throws if it returns null. No result is cached, so each
 * get() builds a new repository.
 */
package bo.oei.lenguas.lenguas.di;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import bo.oei.lenguas.lenguas.helpers.api.LenguasApi;
import bo.oei.lenguas.lenguas.repository.WebRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LanguageRepositoryFactory implements Factory
{
  private final AppModule module;
  private final Provider<Gson> gsonProvider;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<LenguasApi> helperProvider;
  
  public WebRepository provideLanguageRepository() {
    return provideLanguageRepository(this.module, this.gsonProvider, this.preferencesProvider, this.helperProvider);
  }
  
  /**
   * Resolves Gson first, then preferences, then the API, so any work those providers do happens in
   * this order.
   */
  public static WebRepository provideLanguageRepository(AppModule instance, Provider<Gson> gsonProvider, Provider<SharedPreferences> preferencesProvider, Provider<LenguasApi> helperProvider) {
    return provideLanguageRepository(instance, gsonProvider.get(), preferencesProvider.get(), helperProvider.get());
  }
  
  public static LanguageRepositoryFactory create(AppModule instance, Provider<Gson> gsonProvider, Provider<SharedPreferences> preferencesProvider, Provider<LenguasApi> helperProvider) {
    return new LanguageRepositoryFactory(instance, gsonProvider, preferencesProvider, helperProvider);
  }
  
  /**
   * Throws a NullPointerException with this message if the module returns null.
   */
  public static WebRepository provideLanguageRepository(AppModule instance, Gson gson, SharedPreferences settings, LenguasApi helper)
  {
    return Preconditions.checkNotNull(instance.provideLanguageRepository(gson, settings, helper), "Cannot return null from a non-@Nullable @Provides method");
  }
  

  /**
   * Stores the references only; no provider runs until get().
   */
  public LanguageRepositoryFactory(AppModule module, Provider<Gson> gsonProvider, Provider<SharedPreferences> preferencesProvider, Provider<LenguasApi> helperProvider)
  {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.preferencesProvider = preferencesProvider;
    this.helperProvider = helperProvider;
  }
  
  /**
   * Raw Factory return type; callers cast to WebRepository.
   */
  @Override
  public Object get() {
    return provideLanguageRepository();
  }
}
