package lib.recyclerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;

import lib.recyclerview.inject.LibRecInject;

/**
 * Recycler adapter over a list it does not copy: the owner changes the list and then notifies.
 * Each row is built by createItemView and createViewHolder, after which the holder's @LibRecInject
 * fields are filled from the row view; afterBindViewHolder binds it.
 */
public abstract class AbsBaseDataAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    private Context mContext;
    private ArrayList<T> mDatas;
    private int mLayoutId;
    /**
     * Main-looper handler, so work posted from a background thread runs on the thread RecyclerView
     * expects for notifications.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public AbsBaseDataAdapter(Context context, ArrayList<T> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    /**
     * layoutId is the row layout that the default createItemView inflates.
     */
    public AbsBaseDataAdapter(Context context, int layoutId, ArrayList<T> datas) {
        this(context, datas);
        this.mLayoutId = layoutId;
    }

    public View createItemView(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the root's layout params apply.
        return LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
    }

    protected abstract VH createViewHolder(ViewGroup parent, View itemView, int viewType);

    protected abstract void afterBindViewHolder(VH holder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = createItemView(parent, viewType);
        VH holder = createViewHolder(parent, itemView, viewType);
        // Injection runs after createViewHolder returns, so @LibRecInject fields are still null
        // inside the holder's constructor.
        injectHolder(holder, itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        afterBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here, but getItem still reads the list directly.
        return mDatas == null ? 0 : mDatas.size();
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    public ArrayList<T> getDatas() {
        return mDatas;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * notifyDataSetChanged from any thread: on the main thread at once, otherwise posted to it.
     */
    public void notifyDataSetChangedHandler() {
        // On the main thread the notify runs before this method returns; from any other thread it
        // runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Fills every @LibRecInject field of the holder, its superclasses included, with the view of
     * that id found in itemView.
     */
    protected static void injectHolder(Object holder, View itemView) {
        Class<?> c = holder.getClass();
        // Walks up the holder's own hierarchy, stopping before RecyclerView.ViewHolder and Object,
        // so only subclass fields are scanned.
        while (c != null && c != RecyclerView.ViewHolder.class && c != Object.class) {
            for (Field field : c.getDeclaredFields()) {
                LibRecInject inject = field.getAnnotation(LibRecInject.class);
                if (inject == null) {
                    continue;
                }
                // When the id is not in itemView, findViewById gives null and the field is set to
                // null without an error.
                View view = itemView.findViewById(inject.value());
                try {
                    field.setAccessible(true);
                    field.set(holder, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    // A field whose type cannot hold the view is reported unchecked, naming the
                    // class and field.
                    throw new IllegalStateException("Cannot inject " + c.getName() + "." + field.getName(), e);
                }
            }
            c = c.getSuperclass();
        }
    }
}
