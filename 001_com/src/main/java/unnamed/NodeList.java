/*
 * Keeps the set of tiles in view in a Vector that is also its monitor. syncNodes reconciles it
 * with a freshly built list. A tile in both keeps its object, image and state but takes the new
 * position and expiry, new tiles are added, and missing ones are removed, reset and passed to
 * state.cancelTiles. snapshot and findMatching return copies made under the same monitor.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class NodeList {

    final Vector nodes;

    public NodeList() {
        this.nodes = new Vector();
    }

    public final MapTile[] snapshot() {
        synchronized (this.nodes) {
            MapTile ret[] = new MapTile[this.nodes.size()];
            this.nodes.copyInto(ret);
            return ret;
        }
    }

    /**
     * Returns a new Vector with every tile at the request's col, row and zoom, of any kind.
     */
    public final Vector findMatching(TileRequest match) {
        Vector ret = new Vector();
        synchronized (nodes) {
            for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
                MapTile node;
                if ((node = (MapTile) e.nextElement()).matches(match)) {
                    ret.addElement(node);
                }
            }
        }
        return ret;
    }

    /**
     * Returns true only if a tile was added or removed; moving tiles does not count. With nodes
     * {A, B} and source {B', C}, B takes B''s position and expiry, A is discarded, C is added, and
     * the result is true.
     */
    public final boolean syncNodes(Vector source, ViewportState state) {

        Vector discardedNodes;

        {
            boolean changed;

            discardedNodes = new Vector();
            changed = false;

            synchronized (nodes) {
                Enumeration e;

                // Check if we still need tiles from previous nodes
                for (e = nodes.elements(); e.hasMoreElements();) {
                    boolean found;

                    found = false;
                    MapTile node = (MapTile) e.nextElement();

                    for (Enumeration se = source.elements(); se.hasMoreElements();) {
                        MapTile srcNode;

                        srcNode = (MapTile) se.nextElement();

                        // The existing tile object is kept and the matching source tile is not
                        // added, so loaded images survive a scroll.
                        if (node.sameSlot(srcNode)) {

                            // we will need this tile again, possibly at different position
                            MapTile tile;

                            int mx = node.loadState;
                            tile = node;

                            synchronized (tile.lock) {
                                tile.posX = srcNode.posX;
                                tile.posY = srcNode.posY;
                                tile.expiry = srcNode.expiry;
                            }
                            found = true;
                        }
                    }

                    if (!found) {
                        changed = true;
                        discardedNodes.addElement(node);
                    }
                }

                // New tiles are checked against nodes as it grows, so two source tiles for one
                // slot add only the first.
                for (e = source.elements(); e.hasMoreElements();) {
                    MapTile src;

                    src = (MapTile) e.nextElement();
                    boolean found = false;

                    for (Enumeration ne = nodes.elements(); ne.hasMoreElements();) {

                        if (((MapTile) ne.nextElement()).sameSlot(src)) {
                            found = true;
                        }
                    }

                    if (!found) {

                        // completely new node
                        changed = true;
                        nodes.addElement(src);
                    }
                }

            }

            source.size();
            nodes.size();

            // drop discarded nodes and reset their load state
            for (Enumeration e2 = discardedNodes.elements();
                    e2.hasMoreElements();) {
                MapTile tile = (MapTile) e2.nextElement();
                nodes.removeElement(tile);
                synchronized (tile.lock) {
                    tile.ready = false;
                    tile.pending = false;
                    tile.stale = false;
                    tile.loadState = -1;
                }
            }

            // Discarded tiles are reset before they reach the viewport state.
            state.cancelTiles(discardedNodes);

            nodes.size();

            return changed;

        }
    }
}
