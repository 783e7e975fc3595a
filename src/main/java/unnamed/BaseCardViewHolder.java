/*
 * Base view holder for cube layout cards that pairs each holder with one presenter, created once
 * in the constructor. Binding runs the subclass hook first, then gives the presenter the context
 * and the data. Opening a link goes through UriRouter, using the item view's context.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

public abstract class BaseCardViewHolder<T extends BasePresenter> extends RecyclerView.ViewHolder {
    private T presenter;

    protected BaseCardViewHolder(@NonNull View itemView) {
        super(itemView);
        // createPresenter runs while the superclass constructor is still executing, so subclass
        // fields are not yet initialised at that point; it must not return null, because bindItem
        // and releasePresenter dereference the result.
        presenter = createPresenter();
    }

    /**
     * 绑定指定的卡片信息
     *
     * @param info 卡片信息
     * @param cubeContext canvas
     * @param position 所处位置
     */
    public void bindItem(CubeLayoutInfo info, CubeContext cubeContext, int position) {
        // The subclass hook runs before the presenter receives this call's cubeContext, so onBind
        // cannot rely on the presenter having been updated yet.
        onBind(info, cubeContext, position);
        presenter.setCubeContext(cubeContext);
        presenter.bindData(info, position);
    }

    /**
     * 创建这个VH的presenter
     *
     * @return 实例
     */
    protected abstract T createPresenter();

    /**
     * The holder keeps the same presenter after release, so a later bindItem reuses the released
     * instance.
     */
    public void releasePresenter() {
        presenter.release();
    }
    /**
     * 获取卡片的控制器
     */
    public T getPresenter() {
        return presenter;
    }

    /**
     * 暴露给subclass的binding接口。里面可以进行数据绑定
     *
     * @param info 信息
     * @param cubeContext canvas
     * @param position 所处位置
     */
    protected void onBind(CubeLayoutInfo info, CubeContext cubeContext, int position) {

    }

    /**
     * A null URI or a null context is ignored without routing.
     */
    protected void openUri(Uri uri) {
        if (uri == null) {
            return;
        }
        Context context = itemView.getContext();
        if (context == null) {
            return;
        }
        UriRouter.routeUri(context, uri);
    }
}
