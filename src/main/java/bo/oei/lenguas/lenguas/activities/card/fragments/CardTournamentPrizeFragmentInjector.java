/*
 * Static setters that assign CardTournamentPrizeFragment's imageLoader and gson fields directly,
 * relying on their package visibility within this package.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import com.google.gson.Gson;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

public final class CardTournamentPrizeFragmentInjector {

    public static void injectImageLoader(CardTournamentPrizeFragment fragment, LenguasRepository imageLoader) {
        fragment.imageLoader = imageLoader;
    }

    public static void injectGson(CardTournamentPrizeFragment fragment, Gson gson) {
        fragment.gson = gson;
    }
}
