/*
 * Comparator that orders sprites by alpha, highest first: a higher left alpha returns -1, a lower
 * one returns 1, and equal alphas return 0.
 */
package syronor.togabito.scene;

import java.util.Comparator;

import syronor.togabito.Sprite;

final class DepthComparator implements Comparator {
    DepthComparator(TitleMenuScene parent) {
    }

    @Override
    public final int compare(Object first, Object second) {
        Sprite left = (Sprite)first;
        Sprite right = (Sprite)second;
        return left.getAlpha() < right.getAlpha() ? 1 : (left.getAlpha() > right.getAlpha() ? -1 : 0);
    }
}
