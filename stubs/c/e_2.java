// Stands for EpEditor.OnEditorListener of the EpMedia video editor (served by no registry).
package c;

public interface e_2 {
    /** The edit failed. */
    void a();

    /** The output is written. */
    void b();

    /** Progress, 0..1. */
    void c(float progress);
}
