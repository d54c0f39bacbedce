package tw.com.jaltetix.r00.storeassetract;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * The store grid's layout manager, without predictive item animations: the grid's data is
 * replaced as a whole while pages load, which those animations do not survive.
 */
public class NpaStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public NpaStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
