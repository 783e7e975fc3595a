package unnamed;

/** One load of a LoadingView: runs its page's load off the main thread and hands the result back. */
public class LoadTask implements Runnable {
    private final LoadingView view;
    private final LoadCallback callback;

    public LoadTask(LoadingView view, LoadCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void run() {
        final int result = callback.load(this);
        view.post(new Runnable() {
            @Override
            public void run() {
                view.onLoaded(result);
            }
        });
    }
}
