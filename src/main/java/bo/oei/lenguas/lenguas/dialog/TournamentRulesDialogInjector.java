/*
 * Static setter that gives TournamentRulesDialog the Gson it needs in onCreateView.
 */
package bo.oei.lenguas.lenguas.dialog;

import com.google.gson.Gson;

public final class TournamentRulesDialogInjector {
    public static void setGson(TournamentRulesDialog fragment, Gson gson) {
        fragment.gson = gson;
    }
}
