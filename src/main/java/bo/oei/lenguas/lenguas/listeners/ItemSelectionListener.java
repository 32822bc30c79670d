/*
 * Callback interface that passes a selected item's int index to its implementer.
 */
package bo.oei.lenguas.lenguas.listeners;

public interface ItemSelectionListener {
    void onItemSelected(int index);
}
