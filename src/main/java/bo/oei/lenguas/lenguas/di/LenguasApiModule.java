/*
 * Builds a bare Retrofit client for LenguasApi with RxJava 2 call adapting and no converters.
 */
package bo.oei.lenguas.lenguas.di;

import bo.oei.lenguas.lenguas.helpers.api.LenguasApi;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Builds the media client that WebRepository takes as mediaApi. It only serves downloadFile, whose
 * @Url is absolute, so the base URL is never called, and it sends no Authorization header.
 */
class LenguasApiModule
{
  LenguasApi provideHelper()
  {
    // Retrofit will not build without a base URL; with no converter factory, only raw bodies such
    // as ResponseBody can be returned.
    return new Retrofit.Builder()
      .baseUrl("http://localhost/")
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .build()
      .create(LenguasApi.class);
  }
}
