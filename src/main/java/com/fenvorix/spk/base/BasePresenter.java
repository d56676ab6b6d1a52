/*
 * Generic presenter that holds a view and a service object S built from the second type argument
 * of the concrete subclass. addSubscription checks connectivity, subscribes on the io scheduler
 * and delivers on the main thread, ending the stream with the view's RxLifecycle binding when the
 * view is a BaseActivity or BaseFragment, or else with a destroy signal that detachView fires.
 * attachView must run before getAppStores or any request.
 */
package com.fenvorix.spk.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.fenvorix.spk.utils.about_net.NetworkMonitor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

/**
 * Presenter基类
 *
 * @param <V> ContractView view 层
 * @param <S> stores 数据模型
 */


public class BasePresenter<V, S> {

    public V mvpView;
    /**
     * Emits once in detachView to end subscriptions that had no lifecycle binding.
     */
    private final PublishSubject<Integer> mDestroySignal = PublishSubject.create();

    protected S appStores;

    public void attachView(V mvpView) {
        this.mvpView = mvpView;
        appStores = createStores();
    }

    public void detachView() {
        // The subclass hook runs first, then the signal ends unbound streams, and only then are
        // the view and stores dropped.
        onUnSubscription();
        mDestroySignal.onNext(0);
        this.mvpView = null;
        appStores = null;
    }

    /**
     * 获取 view 成员
     *
     * @return mvpView
     */
    public V getMvpView() {
        if (mvpView == null) {
            return null;
        } else {
            return mvpView;
        }
    }

    public S getAppStores() {
        // Throws before attachView and after detachView.
        if (appStores == null) {
            throw new IllegalStateException("mvpView not attached");
        }

        return appStores;
    }

    public void onUnSubscription() {

    }

    /**
     * 请求网络之前进行网络检查
     */
    public void addSubscription(Observable observable, DefaultObserver observer) {
        // Offline requests never subscribe: a BaseObserver gets showError directly, without
        // onFinished, and any other observer gets onError with an IOException.
        if (!NetworkMonitor.isConnected()) {
            if (observer instanceof BaseObserver) {
                ((BaseObserver) observer).showError("无法连接到网络，请检查网络连接！");
            } else {
                observer.onError(new IOException("network unavailable"));
            }
            return;
        }
        LifecycleTransformer lifecycleTransformer = bindUntilEvent();
        Observable observable2 = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // A bound stream ends at the matching lifecycle event of the activity or fragment;
        // otherwise it ends when detachView fires mDestroySignal.
        if (lifecycleTransformer != null) {
            observable2
                    .compose(lifecycleTransformer)
                    .subscribe(observer);
        } else {
            observable2
                    .takeUntil(mDestroySignal)
                    .subscribe(observer);
        }
    }


    /**
     * Returns null for any view type other than BaseActivity or BaseFragment, which sends
     * addSubscription to the destroy-signal fallback.
     */
    public LifecycleTransformer bindUntilEvent() {
        LifecycleTransformer lifecycle = null;

        if (mvpView instanceof BaseActivity) {
            lifecycle = ((BaseActivity) mvpView).bindToLifecycle();
        } else if (mvpView instanceof BaseFragment) {
            lifecycle = ((BaseFragment) mvpView).bindToLifecycle();
        }
        return lifecycle;
    }


    public S createStores() {
        return ApiClients.getAppManageService().create(getClz());
    }

    public Class<S> getClz() {
        // Reads the second actual type argument of the direct superclass, so the concrete class
        // must extend BasePresenter<V, S> with concrete types itself; for FooPresenter extends
        // BasePresenter<FooView, FooApi> it returns FooApi.class.
        return (Class<S>) ((ParameterizedType) (this.getClass().getGenericSuperclass())).getActualTypeArguments()[1];
    }

    /**
     * 用于获取MvpView中的上下文环境
     *
     * @return Context
     */
    public Context getContext() {
        // Returns the activity for an Activity view, the host activity for either fragment type
        // (null when detached), and null for other views or after detachView.
        if (mvpView != null) {
            if (mvpView instanceof Activity) {
                return (Activity) mvpView;
            } else if (mvpView instanceof Fragment) {
                return ((Fragment) mvpView).getActivity();
            } else if (mvpView instanceof android.app.Fragment) {
                return ((android.app.Fragment) mvpView).getActivity();
            }
        }
        return null;
    }


}
