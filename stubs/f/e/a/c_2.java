// Stands for XXPermissions' OnPermissionCallback (obfuscated f.e.a.c): the answer to a permission request.
package f.e.a;

import java.util.List;

public interface c_2 {
    /** Some permissions were denied; never: the system will not ask again (only settings can grant). */
    void a(List<String> permissions, boolean never);

    /** Some permissions were granted; all: every asked permission is held. */
    void b(List<String> permissions, boolean all);
}
