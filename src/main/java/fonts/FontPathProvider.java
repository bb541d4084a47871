/*
 * Declares one method that returns font paths as a raw ArrayList.
 */
package fonts;

import java.util.ArrayList;

public interface FontPathProvider {
    ArrayList getFontPaths();
}
