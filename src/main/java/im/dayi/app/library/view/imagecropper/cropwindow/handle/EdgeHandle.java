package im.dayi.app.library.view.imagecropper.cropwindow.handle;

import android.graphics.Rect;

import im.dayi.app.library.view.imagecropper.util.CropMath;
import im.dayi.app.library.view.imagecropper.cropwindow.edge.Edge;
import im.dayi.app.library.view.imagecropper.cropwindow.edge.EdgePair;

/**
 * Handler is responsible for moving the corresponding edges probably with the
 * correct aspect ratio.
 *
 */
abstract class EdgeHandle {

    /**
     * This is passed as the aspect ratio argument when resizing freely in adjustEdges.
     */
    private static final float UNIT_VALUE = 1f;
    // edge0 is the top/bottom edge, edge1 the left/right edge; either may be null.
    private Edge edge0;
    private Edge edge1;
    private EdgePair activeEdges;

    /**
     * The first argument is stored in edge0 and the second in edge1. A null marks an axis this
     * handle does not move.
     */
    EdgeHandle(Edge edge1, Edge edge2) {
        this.edge0 = edge1;
        this.edge1 = edge2;

        // This one pair object is reused. selectEdgePair reorders it in place, so getEdgePair
        // returns whatever order was last selected.
        activeEdges = new EdgePair(edge0, edge1);
    }

    // Package-private Methods ////////////////////////////////////////////////

    /**
     * Updates the crop window by changing the correct edges with the given
     * new value.
     *
     * @param x           the new x-coordinate of this handle
     * @param y           the new y-coordinate of this handle
     * @param imageRect   the bounding rectangle of the image
     * @param snapMargin  the snap distance to snap the crop window to the image
     *                    border (e.g. if the crop window is this close to the
     *                    border, snap it to the border)
     */
    void adjustEdges(float x, float y, Rect imageRect, float snapMargin) {
        EdgePair activeEdges = getEdgePair();

        final Edge edge1 = activeEdges.first;
        final Edge edge2 = activeEdges.second;

        // Either edge may be null, for example on side handles or on MoveHandle.
        if (edge1 != null) {
            edge1.adjustCoordinate(x, y, imageRect, snapMargin, UNIT_VALUE);
        }
        if (edge2 != null) {
            edge2.adjustCoordinate(x, y, imageRect, snapMargin, UNIT_VALUE);
        }
    }

    /**
     * Updates the crop window by changing the correct edges with the given
     * new values and aspect ratio.
     *
     * @param x           the new x-coordinate of this handle
     * @param y           the new y-coordinate of this handle
     * @param aspectRatio the current aspect ratio required if ratio is fixed
     * @param imageRect   the bounding rectangle of the image
     * @param snapMargin  the snap distance to snap the crop window to the image
     *                    border (e.g. if the crop window is this close to the
     *                    border, snap it to the border)
     */
    abstract void adjustEdgesWithRatio(float x, float y, float aspectRatio, Rect imageRect, float snapMargin);

    /**
     * This returns the shared pair without recomputing it, so its order depends on the last
     * selectEdgePair call.
     */
    EdgePair getEdgePair() {
        return activeEdges;
    }

    /**
     * Unlike getEdgePair, this actually computes the correct pair primary and
     * secondary edge used to resize the Crop Window.
     *
     * @param x           x-coord of the finger
     * @param y           y-coord of the finger
     * @param aspectRatio current aspect ratio of the Crop Window
     * @return the active edge pair for this corresponding touch event
     */
    EdgePair selectEdgePair(float x, float y, float aspectRatio) {
        // If the rectangle formed with the finger has a ratio above the target, edge1 leads and
        // edge0 follows. Otherwise edge0 leads. The method mutates and returns activeEdges.
        if (calculateRatio(x, y) > aspectRatio) {
            activeEdges.first = edge1;
            activeEdges.second = edge0;
        } else {
            activeEdges.first = edge0;
            activeEdges.second = edge1;
        }

        return activeEdges;
    }

    /**
     * The finger's x or y replaces only the edges this handle owns, and the rest are read as they
     * are now. For example, with TOP and LEFT and a finger at (30, 40), left is 30 and top is 40,
     * while right and bottom keep their current values.
     */
    private float calculateRatio(float x, float y) {
        final float currLeft = edge1 == Edge.LEFT ? x : Edge.LEFT
                .getCoordinate();
        final float currTop = edge0 == Edge.TOP ? y : Edge.TOP.getCoordinate();
        final float currRight = edge1 == Edge.RIGHT ? x : Edge.RIGHT
                .getCoordinate();
        final float currBottom = edge0 == Edge.BOTTOM ? y
                : Edge.BOTTOM.getCoordinate();

        return CropMath.calculateAspectRatio(currLeft, currTop, currRight,
                currBottom);
    }

}
