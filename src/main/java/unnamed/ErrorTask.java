package unnamed;

import android.widget.Toast;

import cn.ralrenex.market.R;
import cn.ralrenex.market.gui.GoMainActivity;

/** A load of the main screen's pages failed: the user is told. */
public class ErrorTask implements Runnable {
    private final GoMainActivity main;

    public ErrorTask(GoMainActivity main) {
        this.main = main;
    }

    @Override
    public void run() {
        Toast.makeText(main, R.string.network_error, Toast.LENGTH_SHORT).show();
    }
}
