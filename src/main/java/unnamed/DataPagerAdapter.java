/*
 * Base class for a pager adapter whose ViewGroup methods forward to deprecated View overloads, so
 * a subclass may override either form. instantiateItem and destroyItem throw
 * UnsupportedOperationException unless one of their overloads is overridden. notifyDataChanged
 * informs the single observer set through setObserver and then the internal observable.
 */
package unnamed;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class DataPagerAdapter {

    private final DataSetObservable observable = new DataSetObservable();
    /**
     * Holds one observer that each setObserver call replaces; reads and writes lock on this
     * adapter.
     */
    private DataSetObserver observer;


    @Deprecated
    public void startUpdate(View container) {

    }

    public abstract int getCount();

    /**
     * Each ViewGroup overload casts and calls its View counterpart, so overriding either form
     * takes effect.
     */
    public void startUpdate(ViewGroup container) {

        startUpdate((View) container);
    }

    @Deprecated
    public Object instantiateItem(View container, int position) {

        throw new UnsupportedOperationException("Required method instantiateItem was not " +
                "overridden");
    }

    public Object instantiateItem(ViewGroup container, int position) {

        return instantiateItem((View) container, position);
    }

    @Deprecated
    public void destroyItem(View container, int position, Object object) {

        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {

        destroyItem((View) container, position, object);
    }

    @Deprecated
    public void setPrimaryItem(View container, int position, Object object) {

    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        setPrimaryItem((View) container, position, object);
    }

    @Deprecated
    public void finishUpdate(View container) {


    }

    public void finishUpdate(ViewGroup container) {

        finishUpdate((View) container);
    }

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Each page takes the pager's full width by default.
     */
    public float getPageWidth(int position) {

        return 1.f;
    }

    public Parcelable saveState() {

        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * Returns -1 for every object unless overridden.
     */
    public int getItemPosition(Object object) {

        return -1;
    }

    public void notifyDataChanged() {

        // The observer is called while holding the lock, and the observable after it is released.
        synchronized (this) {
            if (observer != null) {
                observer.onChanged();
            }
        }
        observable.notifyChanged();
    }

    public void setObserver(DataSetObserver observer) {

        synchronized (this) {
            this.observer = observer;
        }
    }

}
