/*
 * Receives a map object; MapContainer passes null after removing all its objects.
 */
package unnamed;

import com.norvedex.view.Measurable;

public interface ObjectVisitor {
    void visit(final Measurable obj);
}
