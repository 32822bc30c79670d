/*
 * Supplies a SoundPool from AppModule, null-checking the result. get() goes through the instance
 * and static overloads. Each call creates a new pool limited to two simultaneous streams on the
 * music stream.
 */
package bo.oei.lenguas.lenguas.di;

import android.media.SoundPool;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SoundPoolFactory implements Factory
{
  private final AppModule module;
  
  public SoundPool provideSoundPool() {
    return provideSoundPool(this.module);
  }
  
  public static SoundPool provideSoundPool(AppModule instance) {
    return provideNonNullSoundPool(instance);
  }
  
  public static SoundPoolFactory create(AppModule module) {
    return new SoundPoolFactory(module);
  }
  
  /**
   * Preconditions.checkNotNull throws a NullPointerException with this message if the module
   * returns null.
   */
  public static SoundPool provideNonNullSoundPool(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideSoundPool(), "Cannot return null from a non-@Nullable @Provides method");
  }
  

  public SoundPoolFactory(AppModule module)
  {
    this.module = module;
  }
  
  /**
   * Raw Factory return type; callers cast to SoundPool.
   */
  @Override
  public Object get() {
    return provideSoundPool();
  }
}
