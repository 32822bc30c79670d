/*
 * Creates the app-wide objects: preferences, a Room database, Gson, two repositories that depend
 * on a web repository, a SoundPool and a context. The methods share no state and meet only through
 * their parameters. The factory classes in this package call them, feeding each one the results of
 * the others. The web repository feeds both AudioRepository and LenguasRepository, and
 * AudioRepository also feeds LenguasRepository, so those must be resolved first.
 */
package bo.oei.lenguas.lenguas.di;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import com.google.gson.Gson;

import bo.oei.lenguas.lenguas.database.LenguasDatabase;
import bo.oei.lenguas.lenguas.helpers.api.LenguasApi;
import bo.oei.lenguas.lenguas.repository.AudioRepository;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import bo.oei.lenguas.lenguas.repository.WebRepository;

class AppModule
{
	SharedPreferences provideSharedPreferences(Application app)
	{
		// Uses one fixed file name in private mode, so every caller reads and writes the same
		// preference store.
		return app.getSharedPreferences("bo.oei.lenguas.PREFERENCES_KEY", Context.MODE_PRIVATE);
	}
  
  LenguasDatabase provideDatabase(Application app)
  {
    // If the schema version changes with no migration defined, fallbackToDestructiveMigration
    // drops and recreates the tables, losing stored rows, rather than throwing. Each call builds a
    // new database object.
    return Room.databaseBuilder(app, LenguasDatabase.class, "lenguas_database")
      .fallbackToDestructiveMigration()
      .build();
  }
  
  Gson provideGson()
  {
    return new Gson();
  }
  
  WebRepository provideLanguageRepository(Gson gson, SharedPreferences settings, LenguasApi helper)
  {
    return new WebRepository(gson, settings, helper);
  }
  
  SoundPool provideSoundPool() {
    // up to two simultaneous streams on the music stream
    return new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
  }
  
  AudioRepository provideSoundPlayer(Context ctx, SoundPool pool, WebRepository repository) {
    return new AudioRepository(ctx, pool, repository);
  }
  
  /**
   * The parameter order differs from the LenguasRepository constructor only in name; the values
   * pass straight through in the same order.
   */
  LenguasRepository provideCardRepository(LenguasDatabase db, WebRepository repository, Context ctx, SharedPreferences settings, AudioRepository audio) {
    return new LenguasRepository(db, repository, ctx, settings, audio);
  }
  
  /**
   * Returns the Application itself, so anything asking for a Context gets the application context
   * rather than an activity.
   */
  Context provideContext(Application app)
  {
  	return app;
  }
}
