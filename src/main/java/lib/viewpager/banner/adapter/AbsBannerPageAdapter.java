/*
 * Builds each page fresh. instantiateItem creates a view with createItemView, wraps it in a
 * subclass holder and fills the holder's @LibBannerInject fields by reflection from that view. It
 * then binds the data for the position, adds the view to the pager and returns the view itself as
 * the page key. destroyItem only removes the view. Holders are neither kept nor reused, so a page
 * shown again is built and bound anew.
 */
package lib.viewpager.banner.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;

import lib.viewpager.inject.LibBannerInject;

/**
 * Pager adapter with one page per data item. A page is built by createItemView and
 * createViewHolder, the holder's @LibBannerInject fields are filled from the page view, and
 * onBindViewHolder binds it.
 */
public abstract class AbsBannerPageAdapter<VH extends ViewHolder, T> extends PagerAdapter {

    private Context mContext;
    private ArrayList<T> mDatas;
    /**
     * Read only by the default createItemView; the two-argument constructor leaves it 0.
     */
    private int mLayoutId;

    public AbsBannerPageAdapter(Context context, ArrayList<T> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    /**
     * layoutId is the page layout that the default createItemView inflates.
     */
    public AbsBannerPageAdapter(Context context, ArrayList<T> datas, int layoutId) {
        this(context, datas);
        this.mLayoutId = layoutId;
    }

    public View createItemView(ViewGroup parent, int viewType) {
        // attachToRoot is false because instantiateItem adds the view to the container itself.
        return LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
    }

    public abstract VH createViewHolder(ViewGroup parent, View itemView, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public T getItem(int position) {
        return mDatas.get(position);
    }

    public ArrayList<T> getDatas() {
        return mDatas;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // viewType is always 0 here, so one page layout serves every position.
        View itemView = createItemView(container, 0);
        VH holder = createViewHolder(container, itemView, 0);
        inject(holder, itemView);
        onBindViewHolder(holder, position);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private static void inject(ViewHolder holder, View itemView) {
        Class<?> c = holder.getClass();
        // Walks up from the holder's class to just below ViewHolder, so annotated fields declared
        // in intermediate subclasses are filled too; ViewHolder's own fields are skipped.
        while (c != null && c != ViewHolder.class) {
            for (Field field : c.getDeclaredFields()) {
                LibBannerInject inject = field.getAnnotation(LibBannerInject.class);
                if (inject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // An id absent from the page makes findViewById return null, and the field is
                    // set to null. A field whose type does not fit the found view throws
                    // IllegalArgumentException, which is rethrown below.
                    field.set(holder, itemView.findViewById(inject.value()));
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("Cannot inject " + c.getName() + "." + field.getName(), e);
                }
            }
            c = c.getSuperclass();
        }
    }
}
