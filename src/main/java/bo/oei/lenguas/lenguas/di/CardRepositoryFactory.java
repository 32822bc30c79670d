/*
 * Supplies a LenguasRepository built from five providers: database, web repository, context,
 * preferences and audio repository. A call to get() goes to the instance method, then to the
 * static provider overload, which resolves every provider. It then goes to the static value
 * overload, which calls AppModule.provideCardRepository and rejects a null result. Nothing is
 * cached here, so each get() returns a fresh repository from the module.
 */
package bo.oei.lenguas.lenguas.di;

import android.content.Context;
import android.content.SharedPreferences;

import bo.oei.lenguas.lenguas.database.LenguasDatabase;
import bo.oei.lenguas.lenguas.repository.AudioRepository;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import bo.oei.lenguas.lenguas.repository.WebRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CardRepositoryFactory implements Factory
{
  /**
   * Module whose provideCardRepository does the actual construction; held for the factory's
   * lifetime.
   */
  private final AppModule module;
  private final Provider<LenguasDatabase> databaseProvider;
  private final Provider<WebRepository> repositoryProvider;
  private final Provider<Context> contextProvider;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<AudioRepository> soundPlayerProvider;
  
  /**
   * Passes the stored module and providers to the static overload; no arguments are needed because
   * everything was fixed at construction.
   */
  public LenguasRepository provideCardRepository() {
    return provideCardRepository(this.module, this.databaseProvider, this.repositoryProvider, this.contextProvider, this.preferencesProvider, this.soundPlayerProvider);
  }
  
  /**
   * Calls get() on the providers in the order database, web repository, context, preferences,
   * audio. Any work those providers do to build their objects therefore happens in that order
   * before the repository is made.
   */
  public static LenguasRepository provideCardRepository(AppModule instance, Provider<LenguasDatabase> databaseProvider, Provider<WebRepository> repositoryProvider, Provider<Context> contextProvider, Provider<SharedPreferences> preferencesProvider, Provider<AudioRepository> soundPlayerProvider)
  {
    return provideCardRepository(instance, databaseProvider.get(), repositoryProvider.get(), contextProvider.get(), preferencesProvider.get(), soundPlayerProvider.get());
  }
  
  /**
   * Static creator that takes the same arguments as the constructor; it stores the providers
   * without resolving any of them.
   */
  public static CardRepositoryFactory create(AppModule module, Provider<LenguasDatabase> databaseProvider, Provider<WebRepository> repositoryProvider, Provider<Context> contextProvider, Provider<SharedPreferences> preferencesProvider, Provider<AudioRepository> soundPlayerProvider)
  {
    return new CardRepositoryFactory(module, databaseProvider, repositoryProvider, contextProvider, preferencesProvider, soundPlayerProvider);
  }
  
  /**
   * Preconditions.checkNotNull throws a NullPointerException with this message if the module
   * returns null, so callers never receive a null repository.
   */
  public static LenguasRepository provideCardRepository(AppModule instance, LenguasDatabase db, WebRepository repository, Context ctx, SharedPreferences preferences, AudioRepository audio)
  {
    return Preconditions.checkNotNull(instance.provideCardRepository(db, repository, ctx, preferences, audio), "Cannot return null from a non-@Nullable @Provides method");
  }
  

  /**
   * Stores the references only; no provider is called until get() runs.
   */
  public CardRepositoryFactory(AppModule module, Provider<LenguasDatabase> databaseProvider, Provider<WebRepository> repositoryProvider, Provider<Context> contextProvider, Provider<SharedPreferences> preferencesProvider, Provider<AudioRepository> soundPlayerProvider)
  {
    this.module = module;
    this.databaseProvider = databaseProvider;
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.soundPlayerProvider = soundPlayerProvider;
  }
  
  /**
   * Returns Object because the class implements the raw Factory type; callers must cast the result
   * to LenguasRepository.
   */
  @Override
  public Object get() {
    return provideCardRepository();
  }
}
