package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;
import java.util.Vector;

/**
 * A list of softs that loads itself off the main thread (fetch) and shows a spinner meanwhile:
 * the body of the Go category page's category, ranking and subject views.
 */
public abstract class SoftListPanel extends FrameLayout implements Releasable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final ListView list;
    private final ProgressBar progress;
    private final SoftAdapter adapter;
    private final Vector items = new Vector();
    private int generation;

    public SoftListPanel(Context context) {
        super(context);
        list = new ListView2(context);
        adapter = new SoftAdapter(context, items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(adapter);
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        progress.setVisibility(GONE);
    }

    /** The softs to show, read off the main thread. */
    protected abstract List fetch();

    /** Loads the list again; an older load still running is dropped. */
    public void reload() {
        final int mine = ++generation;
        items.clear();
        adapter.notifyDataSetChanged();
        progress.setVisibility(VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List fetched = fetch();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mine == generation) {
                            items.addAll(fetched);
                            progress.setVisibility(GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    public void pause() {
        adapter.pause();
    }

    public void resume() {
        adapter.resume();
    }

    @Override
    public void release() {
        generation++;
        items.clear();
        adapter.notifyDataSetChanged();
    }
}
