/*
 * Mutable, app-wide static strings naming the game modes, plus the last and pending mode, shared
 * by all callers.
 */
package bo.oei.lenguas.lenguas.helpers;

public class GameModes {
    public static String defaultMode = "";
    public static String memoryMode  = "MEMORIA";
    public static String speedMode   = "VELOCIDAD";

    public static String lastMode    = "";
    public static String pendingMode = "";
}
