/*
 * Callback with no arguments that an implementer runs to close a fragment.
 */
package federico.amura.notas.interfaces;

public interface OnCerrarFragment {
    void onCerrarFragment();
}
