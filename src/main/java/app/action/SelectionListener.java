/*
 * Callback that receives the integer action code of a made selection.
 */
package app.action;

public interface SelectionListener {
    void onSelected(int action);
}
