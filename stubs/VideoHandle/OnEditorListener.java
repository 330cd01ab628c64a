// Stands for OnEditorListener of the EpMedia video editor (served by no registry).
package VideoHandle;

public interface OnEditorListener {
    /** The edit failed. */
    void onFailure();

    /** The output is written. */
    void onSuccess();

    /** Progress, 0..1. */
    void onProgress(float progress);
}
