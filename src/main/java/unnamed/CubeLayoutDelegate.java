/*
 * Delegate for CubeLayoutInfo items that passes binding and recycling on to the holder. Binding
 * also hands over the CubeContext given at construction.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

public abstract class CubeLayoutDelegate<V extends BaseCardViewHolder> extends CubeDelegate<CubeLayoutInfo, V> {
    private CubeContext layoutContext;

    public CubeLayoutDelegate(CubeContext context) {
        this.layoutContext = context;
    }

    @Override
    public void bindViewHolder(V holder, CubeLayoutInfo cubeLayoutInfo, int position) {
        holder.bindItem(cubeLayoutInfo, this.layoutContext, position);
    }

    @Override
    public void recycleViewHolder(V holder) {
        // Lets the holder drop its presenter when the list recycles it.
        holder.releasePresenter();
    }
}
