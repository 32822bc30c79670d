/*
 * Supplies an AudioRepository built from a context, a SoundPool and a WebRepository taken from
 * three providers. get() goes to the instance method, then to the static provider overload, which
 * resolves the providers. The static value overload then calls AppModule.provideSoundPlayer and
 * throws if it returns null. Nothing is cached, so each get() builds a new AudioRepository.
 */
package bo.oei.lenguas.lenguas.di;

import android.content.Context;
import android.media.SoundPool;

import bo.oei.lenguas.lenguas.repository.AudioRepository;
import bo.oei.lenguas.lenguas.repository.WebRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SoundPlayerFactory implements Factory
{
  private final AppModule module;
  private final Provider<Context> contextProvider;
  private final Provider<SoundPool> soundPoolProvider;
  private final Provider<WebRepository> repositoryProvider;
  
  public AudioRepository provideSoundPlayer() {
    return provideSoundPlayer(this.module, this.contextProvider, this.soundPoolProvider, this.repositoryProvider);
  }
  
  /**
   * Resolves the context first, then the SoundPool, then the web repository. If the pool provider
   * is unscoped, each call gets its own SoundPool.
   */
  public static AudioRepository provideSoundPlayer(AppModule instance, Provider<Context> contextProvider, Provider<SoundPool> soundPoolProvider, Provider<WebRepository> repositoryProvider)
  {
    return provideSoundPlayer(instance, contextProvider.get(), soundPoolProvider.get(), repositoryProvider.get());
  }
  
  public static SoundPlayerFactory create(AppModule module, Provider<Context> contextProvider, Provider<SoundPool> soundPoolProvider, Provider<WebRepository> repositoryProvider)
  {
    return new SoundPlayerFactory(module, contextProvider, soundPoolProvider, repositoryProvider);
  }
  
  /**
   * Throws a NullPointerException with this message if the module returns null.
   */
  public static AudioRepository provideSoundPlayer(AppModule instance, Context ctx, SoundPool pool, WebRepository repository) {
    return Preconditions.checkNotNull(instance.provideSoundPlayer(ctx, pool, repository), "Cannot return null from a non-@Nullable @Provides method");
  }
  

  /**
   * Stores the references only; no provider runs until get().
   */
  public SoundPlayerFactory(AppModule module, Provider<Context> contextProvider, Provider<SoundPool> soundPoolProvider, Provider<WebRepository> repositoryProvider)
  {
    this.module = module;
    this.contextProvider = contextProvider;
    this.soundPoolProvider = soundPoolProvider;
    this.repositoryProvider = repositoryProvider;
  }
  
  /**
   * Raw Factory return type; callers cast to AudioRepository.
   */
  @Override
  public Object get() {
    return provideSoundPlayer();
  }
}
