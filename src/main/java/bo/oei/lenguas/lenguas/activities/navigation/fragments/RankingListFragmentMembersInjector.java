/*
 * Static setters that write a repository and a disposable container straight into a
 * RankingListFragment's package-visible injected fields, one field per method.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import io.reactivex.disposables.CompositeDisposable;

public final class RankingListFragmentMembersInjector {
  public static void setImageLoader(RankingListFragment instance, LenguasRepository imageLoader) {
    instance.imageLoader = imageLoader;
  }

  public static void setDisposables(RankingListFragment instance, CompositeDisposable disposables) {
    instance.disposables = disposables;
  }
}
