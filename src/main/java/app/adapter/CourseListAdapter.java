/*
 * Holds one delegate section's configuration in mutable fields that the fluent setters fill before
 * the adapter joins a DelegateAdapter. onCreateViewHolder inflates layoutId with the adapter's
 * context and builds the holder reflectively from holderClass, so both must be set before the
 * first row is created. onBindViewHolder hands the holder its context, listener, position and
 * item; the holder's own click handlers then report through that listener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;

import app.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a vlayout DelegateAdapter: a list of items, each drawn from one layout by a holder class (a
 * BaseHolder subclass with a (View) constructor). The setters return the adapter typed by the caller, so a chain
 * that starts from {@code new CourseListAdapter<>(ctx)} can be assigned to the typed field.
 */
public class CourseListAdapter<T> extends DelegateAdapter.Adapter<BaseHolder<T>> {
    public final Context context;
    public List<T> data = new ArrayList<>();
    public LayoutHelper layoutHelper;
    public int layoutId;
    public Class<? extends BaseHolder> holderClass;
    public ItemClickListener listener;

    public CourseListAdapter(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public <R> CourseListAdapter<R> setData(List<R> data) {
        // The caller's list is stored, not copied, and getData returns that same list, so changes
        // to it show after a notify call.
        this.data = (List<T>) data;
        // The cast changes only the static type parameter and returns this same instance, so
        // nothing checks that the items match the holder class.
        return (CourseListAdapter<R>) this;
    }

    @SuppressWarnings("unchecked")
    public <R> CourseListAdapter<R> setLayoutHelper(LayoutHelper layoutHelper) {
        this.layoutHelper = layoutHelper;
        return (CourseListAdapter<R>) this;
    }

    @SuppressWarnings("unchecked")
    public <R> CourseListAdapter<R> setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return (CourseListAdapter<R>) this;
    }

    @SuppressWarnings("unchecked")
    public <R> CourseListAdapter<R> setHolderClass(Class<? extends BaseHolder> holderClass) {
        this.holderClass = holderClass;
        return (CourseListAdapter<R>) this;
    }

    @SuppressWarnings("unchecked")
    public <R> CourseListAdapter<R> setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
        return (CourseListAdapter<R>) this;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Without a helper the section is laid out as a plain linear list.
        return layoutHelper != null ? layoutHelper : new LinearLayoutHelper();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public BaseHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        try {
            // getConstructor finds only a public constructor taking exactly a View; a missing one,
            // an abstract class or a constructor that throws all end in the IllegalStateException
            // below, and a null holderClass throws NullPointerException instead.
            return holderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("holder " + holderClass + " needs a public (View) constructor", e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder<T> holder, int position) {
        holder.setContext(context);
        holder.setListener(listener);
        holder.setData(position, data.get(position));
    }

    @Override
    public int getItemCount() {
        // After setData(null) the section reports zero rows, so onBindViewHolder never reaches
        // data.get.
        return data == null ? 0 : data.size();
    }
}
